/*
 * Decodes images from a file path or a content Uri into downsampled bitmaps in two passes. A
 * bounds-only decode fills outWidth and outHeight. calculateInSampleSize turns those sizes and the
 * requested size into a sample size. A second decode then reads the pixels at that reduced size.
 * Out-of-memory errors during decoding are logged and yield a null bitmap instead of propagating.
 */
package com.belrazo.binder.ui.bitmap;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.belrazo.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoder extends BaseBitmapDecoder {
    private static final String TAG = BitmapDecoder.class.getSimpleName();

    /**
     * 根据给定的文件和请求的宽和高提取图片
     */
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        // Delegates to the mutable variant with isMutable false, so the result is an immutable
        // bitmap, or null on failure.
        return decodeSampledBitmapMutable(path, reqWidth, reqHeight, false);
    }

    /**
     * 根据给定的uri和请求的宽和高提取图片
     */
    public static Bitmap decodeSampledBitmapFromUri(ContentResolver crMain, Uri uri,
                                                    int reqWidth, int reqHeight) {
        Bitmap bm = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decodeStream only measures the image and returns no bitmap; its options object
        // is reused for the real decode.
        options.inJustDecodeBounds = true;

        InputStream in = null;
        try {
            in = crMain.openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            // The bounds pass consumes the stream, so it is closed here and the Uri is opened
            // again for the pixel decode; the second stream is closed in finally.
            closeStream(in);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;
            // The bitmap decoded from a Uri is always immutable, unlike the file variant, which
            // lets the caller choose.
            options.inMutable = false;

            in = crMain.openInputStream(uri);
            bm = BitmapFactory.decodeStream(in, null, options);
        } catch (final OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
            System.gc();
        } catch (final FileNotFoundException e) {
            Log.e(TAG, "decodeFile()", e);
            System.gc();
        } finally {
            closeStream(in);
        }

        return bm;
    }

    /**
     * Tolerates null and only logs an IOException, so it can run in finally without replacing the
     * outcome of the decode.
     */
    private static void closeStream(InputStream in) {
        if (in == null) {
            return;
        }
        try {
            in.close();
        } catch (IOException e) {
            Log.e(TAG, "closeStream()", e);
        }
    }

    /**
     * 根据给定的文件，宽和高，以及是否可变来提取图片
     */
    public static Bitmap decodeSampledBitmapMutable(String pathName, int reqWidth, int reqHeight, boolean isMutable) {
        Bitmap bitmap = null;
        //读取图像的大小  
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds true, decodeFile allocates no pixels and only sets outWidth and
        // outHeight in options.
        BitmapFactory.decodeFile(pathName, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        options.inMutable = isMutable;

        try {
            // Only this pixel decode is guarded; an out-of-memory error here is logged and null is
            // returned.
            bitmap = BitmapFactory.decodeFile(pathName, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeSampledBitmapFromFile()", e);
            System.gc();
        }
        return bitmap;
    }

    /**
     * 根据给定的options，和请求的宽和高来计算出采样大小。
     *
     * @param options   , 需要承载options.inSamplesize 值的参数。
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        // Reads the sizes filled by a previous inJustDecodeBounds decode of the same options
        // object.
        return calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);

    }

    public static int calculateInSampleSize(int originWidth, int originHeight, int reqWidth,
                                            int reqHeight) {
        // 原图片的高宽
        final int height = originHeight;
        final int width = originWidth;

        // sample size是2的几次方（1,2,4,8,16,…）。使得最长的维度不会缩减到原来的多少分之1（1,2,4,8,16,…）。
        int inSampleSize = 1;

        // An image that already fits the requested size in both dimensions keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {

            // 计算出宽度和高度的缩放比例
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // 计算出最小是原来的几分之一才能即符合请求的大小值
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                // Doubles while both halved dimensions, divided by the current size, still exceed
                // the request, so each side stays at least the requested length.
                inSampleSize *= 2;
            }

            // A second pass caps the pixel count near twice the requested area, then steps back
            // one power of two if that left it at or below 85% of the cap. Example, 4000x3000 to
            // 800x600: the first loop gives 4. totalPixels is 3,000,000 against a cap of 960,000.
            // Doubling gives 8, then 16 with 750,000, which is under 816,000, so the result is 8.
            long totalPixels = width * height / inSampleSize;
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;
            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }

            if (totalPixels <= totalReqPixelsCap * 0.85) {
                inSampleSize /= 2;
            }
        }

        return inSampleSize;
    }
}
