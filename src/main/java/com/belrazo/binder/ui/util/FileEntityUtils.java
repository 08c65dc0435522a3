package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.files.PageListSource;

import java.util.List;

public class FileEntityUtils {
    /**
     * Returns true as soon as any one page yields a non-empty list from the provider.
     */
    public static boolean hasRenderablePages(PageListSource dataProvider, BinderFile file) {
        if(dataProvider != null && file != null) {
            List<Page2> pageList = file.getPages();
            if(pageList != null) {
                for(Page2 p : pageList) {
                    if(dataProvider.getPages(p).size() > 0)
                        return true;
                }
            }
        }

        return false;
    }

    public static String getEntityTitle(EntityBase entity) {
        if (entity == null) {
            return "";
        }

        // Entity types not listed below get an empty title.
        String title = "";
        if (entity instanceof Page2) {
            title = PageUtils.getPageTypeLabel((Page2)entity);
        } else if (entity instanceof Folder2) {
            title = ((Folder2) entity).getName();
        } else if (entity instanceof BinderFile) {
            title =  ((BinderFile) entity).getName();
            // A file with an empty name falls back to its first page's type label, or to "" if it
            // has no pages.
            if (TextUtils.isEmpty(title)) {
                Page2 page = ((BinderFile) entity).getFirstPage();
                if (page != null) {
                    title = PageUtils.getPageTypeLabel(page);
                } else {
                    title = "";
                }
            }
        }
        return title;
    }
}
