package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;

import com.belrazo.binder.ui.common.Constants;
import com.squareup.picasso.Transformation;

/**
 * Scales a picture down to fit the thumbnail size, keeping its proportions. A picture that already
 * fits is kept as it is.
 */
public class ThumbnailTransform implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        int maxWidth = Constants.thumbnailSize[0];
        int maxHeight = Constants.thumbnailSize[1];
        int width = source.getWidth();
        int height = source.getHeight();
        if (width <= maxWidth && height <= maxHeight) {
            return source;
        }
        float scale = Math.min((float) maxWidth / width, (float) maxHeight / height);
        Bitmap result = Bitmap.createScaledBitmap(source,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        if (result != source) {
            source.recycle();
        }
        return result;
    }

    @Override
    public String key() {
        return "thumbnail" + Constants.thumbnailSize[0] + "x" + Constants.thumbnailSize[1];
    }
}
