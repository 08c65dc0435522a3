/*
 * Static helpers for page files. One checks whether a page type code is in a fixed set, one
 * appends a .png suffix to a name, and one picks a feed's display name from its signature file,
 * falling back to the first page of the feed's original file.
 */
package com.belrazo.binder.ui.page.file;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.SignatureFile;

public class PageFileUtils {

    /**
     * Returns true only for 60, 70, 80, 90 and 100; every other code, 20 among them, gives false.
     */
    public static boolean isSpecialType(int type) {
        switch (type) {
            case 60:
            case 70:
            case 80:
            case 90:
            case 100:
                return true;
        }
        return false;
    }

    public static String ensurePngExtension(String filename) {
        // The suffix test ignores case, so a name ending in .PNG is kept as it is, while "scan"
        // becomes "scan.png"; null or empty input comes back unchanged.
        if (!TextUtils.isEmpty(filename) && !filename.toLowerCase().endsWith(".png")) {
            return filename + ".png";
        }
        return filename;
    }

    public static String getFeedFileName(Feed mFeed) {
        SignatureFile file = mFeed != null?mFeed.getFeedSignatureFile():null;
        String fn = file != null?file.getName():"";
        // fall back to the first page of the original file only when a signature file exists
        if(TextUtils.isEmpty(fn) && file != null) {
            file = mFeed.getFeedOriginalSignatureFile();
            if(file != null && file.getFirstPage() != null) {
                fn = file.getFirstPage().getName();
            }
        }

        // Never returns null: a null name from either file becomes an empty string.
        return fn != null?fn:"";
    }
}
