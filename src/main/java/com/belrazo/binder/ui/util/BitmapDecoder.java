package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrazo.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder extends BaseUtils
{
    private static final String TAG = BitmapDecoder.class.getSimpleName();

    public static Bitmap decodeSampledBitmapFromFile( String path_name, int reqW, int reqH )
    {
        return decodeSampledBitmapFromFileMutable(path_name, reqW, reqH, false);
    }

    public static Bitmap decodeSampledBitmapFromFileMutable( String path_name, int reqW, int reqH, boolean mutable )
    {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass allocates no pixels and returns null; it only fills outWidth and outHeight.
        // These are -1 when decoding fails, which gives a sample size of 1.
        options.inJustDecodeBounds = true; // Get outWidth and outHeight
        BitmapFactory.decodeFile(path_name, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSizeFromOptions(options, reqW, reqH);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;

        Bitmap bmp = null;
        try {
            // Out of memory yields null instead of throwing; System.gc is only a hint.
            bmp = BitmapFactory.decodeFile(path_name, options);
        } catch ( OutOfMemoryError e ) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }

        return bmp;
    }

    public static Bitmap decodeSampledBitmapFromStream( InputStream is, int reqW, int reqH, boolean mutable )
    {
        InputStream bufIs = new BufferedInputStream(is);
        // The mark limit lets reset rewind to the start however far the bounds pass read, so the
        // buffer can grow to the whole stream. is is never closed here.
        bufIs.mark(Integer.MAX_VALUE);

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true; // Get outWidth and outHeight
        BitmapFactory.decodeStream(bufIs, null, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSizeFromOptions(options, reqW, reqH);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inMutable = mutable;

        Bitmap bmp = null;
        try {
            // A failed reset or out of memory both yield null.
            bufIs.reset();
            bmp = BitmapFactory.decodeStream(bufIs, null, options);
        } catch ( OutOfMemoryError e ) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        } catch ( IOException e ) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }

        return bmp;
    }

    public static int calculateInSampleSizeFromOptions( BitmapFactory.Options options, int reqW, int reqH )
    {
        // Raw height and width of image
        final int outW = options.outWidth;
        final int outH = options.outHeight;
        return calculateInSampleSize(outW, outH, reqW, reqH);
    }

    public static int calculateInSampleSize( final int outW, final int outH, int reqW, int reqH )
    {
        // Raw height and width of image
        int width = outW;
        int height = outH;

        int inSampleSize = 1;

        // Images already within reqW by reqH keep a sample size of 1.
        if ( height > reqH || width > reqW ) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ( (halfHeight / inSampleSize) > reqH && (halfWidth / inSampleSize) > reqW ) {
                inSampleSize *= 2;
            }

            // Example: 4000x3000 with a request of 1000x750. The first loop stops at 2, giving
            // 12,000,000 / 2 = 6,000,000 pixels against a cap of 1,500,000. The next loop steps to
            // 4, then 8, with totals 3,000,000 then 1,500,000. That is above 85% of the cap, so
            // the result is 8.
            long totalPixels = width * height / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down further
            final long totalReqPixelsCap = reqW * reqH * 2;

            while ( totalPixels > totalReqPixelsCap ) {
                inSampleSize *= 2;
                // Pixels are halved once per doubling of the sample size, not quartered.
                totalPixels /= 2;
            }

            // If the last doubling left the total at or under 85% of the cap, step back one power
            // of two. With inSampleSize still 1 this gives 0, which BitmapFactory treats as 1.
            if ( totalPixels <= totalReqPixelsCap * 0.85 ) {
                inSampleSize /= 2;
            }
        }
        return inSampleSize;
    }
}
