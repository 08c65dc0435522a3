package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.database.Cursor;

/**
 * Runs the media store query off the main thread. A null cursor from the query is passed on as the
 * result.
 */
public class ImageCursorLoader extends ResultLoader<Cursor> {

    public ImageCursorLoader(Context context) {
        super(context);
    }
    // loads image list from media store and returns a cursor for it
    @Override
    public Cursor loadInBackground() {
        return MediaStoreQuery.queryImages(getContext());
    }

    @Override
    public void deliverResult(Cursor data) {
        super.deliverResult(data);
    }
}
