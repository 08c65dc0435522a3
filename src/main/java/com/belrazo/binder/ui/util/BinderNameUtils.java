package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Feed;

/**
 * The name of the binder a feed belongs to.
 */
public class BinderNameUtils {

    /**
     * The binder name the feed carries, else the name of its binder, else "".
     */
    public static CharSequence getBinderName(Feed feed) {
        if (feed == null) {
            return "";
        }
        String name = feed.getBoardName();
        if (TextUtils.isEmpty(name)) {
            Binder2 binder = feed.getBoard();
            name = binder != null ? binder.getName() : null;
        }
        return name == null ? "" : name;
    }
}
