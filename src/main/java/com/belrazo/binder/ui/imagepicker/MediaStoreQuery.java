/*
 * Queries external-storage images for their ID and file path, newest by date taken first;
 * ContentResolver.query may return null.
 */
package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;

public class MediaStoreQuery {
    public static Cursor queryImages(Context context) {
        final String[] IMAGE_PROJECTION = {Media._ID, Media.DATA};
        return context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, IMAGE_PROJECTION,
            null, null, Media.DATE_TAKEN + " DESC");
    }
}
