package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Category2;

public class CategoryUtils {

    /**
     * The same instance always matches, and null never does. Otherwise, if isEmpty holds for either
     * item id, the categories differ; if not, they match on equal item ids.
     */
    public static boolean isSameCategory(Category2 category1, Category2 category2) {
        boolean result = false;
        if (category1 != null && category2 != null) {
            if (category1 == category2) {
                result = true;
            } else {
                if (org.apache.commons.lang3.StringUtils.isEmpty(category1.getItemId()) || org.apache.commons.lang3.StringUtils.isEmpty(category2.getItemId())) {
                    result = false;
                } else {
                    result = category1.getItemId().equals(category2.getItemId());
                }
            }
        }

        return result;
    }
}
