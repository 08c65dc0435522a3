package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;

/**
 * Helper class that stores an {@link ExifInterface} with the info stored within an EXIF orientation
 * tag of a JPEG file.
 */
public class ExifOrientation {

    private ExifInterface exif;

    private int orientation;

    private int rotation;

    /**
     * Reads the EXIF orientation of the file at the given uri's path. If reading fails, the
     * orientation stays 0.
     */
    public static ExifOrientation fromUri(Uri uri) {
        ExifOrientation adjuster = new ExifOrientation();
        try {
            // Only a URI whose path is a readable file works. Otherwise IOException leaves the
            // defaults.
            adjuster.exif = new ExifInterface(uri.getPath());
            adjuster.orientation = adjuster.exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            adjuster.rotation = rotationForOrientation(adjuster.orientation);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return adjuster;
    }

    /**
     * Flipped and transposed orientations map to 0 degrees.
     */
    private static int rotationForOrientation(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            case ExifInterface.ORIENTATION_NORMAL:
            default:
                return 0;
        }
    }

    /**
     * Uses the orientation found on EXIF to rotate a given {@link Bitmap} if needed. If no exif was
     * found, or the orientation was unknown, the passed {@link Bitmap} will be returned non-rotated.
     */
    public Bitmap rotate(Bitmap src) {
        if (src == null) {
            src = null;
        } else {
            Matrix matrix = new Matrix();
            if (orientation != 0) {
                matrix.preRotate(rotation);
                int width = src.getWidth();
                int height = src.getHeight();
                // The last argument turns on bilinear filtering. This returns a new bitmap and
                // leaves src untouched.
                src = Bitmap.createBitmap(src, 0, 0, width, height, matrix, true);
            }
        }
        return src;
    }

    /**
     * This is the raw EXIF tag value, not degrees.
     */
    public int getOrientation() {
        return orientation;
    }
}
