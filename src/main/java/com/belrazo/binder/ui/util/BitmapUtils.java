/*
 * Writes bitmaps to image files and returns the absolute path of the written file, or null when
 * the bitmap is null or recycled, the file is null, or the write fails. saveThumbnail uses
 * scaleBitmap to shrink or enlarge a bitmap so it fits 380x336 with its aspect ratio kept.
 * saveScaled stretches a bitmap to an exact size. Both then hand off to compressToFile, and the
 * scaled copy is recycled once written unless it is the source itself. compressToFile writes at
 * JPEG quality 90 or 85, while compressToFormat always uses 100.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This class provides some methods to save thumbnail, compressed version of bitmap
 *
 */
public class BitmapUtils {
    public static String saveThumbnail(Bitmap src, int bitmapType, File tempFile) {
        String req_path = null;
        Bitmap thumbnail;

        if (null == src || src.isRecycled()) {
            return req_path;
        }

        // first, scale the bitmap to fit within 380x336
        thumbnail = BitmapUtils.scaleBitmap(src, 380, 336);

        // next, save to the file as JPEG
        req_path = BitmapUtils.compressToFile(thumbnail, true, Bitmap.CompressFormat.JPEG, tempFile);

        // Bitmap.createBitmap can hand back src itself when no real scaling happens, so only a
        // distinct copy is recycled here; recycling src at this point would bypass the bitmapType
        // rule below.
        if (null != thumbnail && thumbnail != src && !thumbnail.isRecycled()) {
            thumbnail.recycle();
        }

        // finally, check if the source bitmap need recycle
        if (bitmapType == 2 && !src.isRecycled()) {
            src.recycle();
        }

        return req_path;
    }

    public static String saveToDefaultFile(Bitmap src) {
        return saveThumbnail(src, 0, ImageUtils.createTimestampedImageFile());
    }

    public static String saveScaled(Bitmap src, int w, int h) {

        String req_path = null;
        // Stretches src to exactly w by h without filtering and ignores its aspect ratio, so
        // saveSmall turns a 100x50 source into a 50x50 image; src must be non-null here.
        Bitmap thumbnail = Bitmap.createScaledBitmap(src, w, h, false);
        req_path = BitmapUtils.saveToTempFile(thumbnail, true);
        if (null != thumbnail && !thumbnail.isRecycled() && thumbnail != src) {
            thumbnail.recycle();
        }

        return req_path;
    }

    public static String saveSmall(Bitmap src) {
        return saveScaled(src, 50, 50);
    }

    public static String saveMedium(Bitmap src) {
        return saveScaled(src, 100, 100);
    }

    public static String saveLarge(Bitmap src) {
        return saveScaled(src, 200, 200);
    }

    public static String saveToTempFile(Bitmap src, boolean isThumbnail) {
        return compressToFile(src, isThumbnail, Bitmap.CompressFormat.JPEG, ImageUtils.createTimestampedImageFile());
    }

    public static String compressToFile(Bitmap src, boolean isThumbnail, Bitmap.CompressFormat format, File tmp) {
        String req_path = null;
        FileOutputStream out = null;

        if ((null == src) || src.isRecycled()) {
            return req_path;
        }

        if (null == tmp) {
            return req_path;
        }

        try {
            // write the compressed bitmap to the file
            out = new FileOutputStream(tmp);
            // Quality is 90 for thumbnails and 85 otherwise; PNG output ignores the quality value.
            boolean bRet = src.compress(format, isThumbnail ? 90 : 85, out);
            out.close();
            // FileOutputStream has already created or emptied tmp, so a failed compress leaves the
            // file in place while the method still returns null.
            if (bRet) {
                req_path = tmp.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closes the stream when an exception skipped the close above; closing an already
            // closed FileOutputStream has no effect.
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return req_path;
    }

    public static String saveAsJpeg(Bitmap src, File finalFile) {
        return compressToFormat(src, finalFile, Bitmap.CompressFormat.JPEG);
    }

    public static String compressToFormat(Bitmap src, File file, Bitmap.CompressFormat format) {
        String req_path = null;
        FileOutputStream out = null;

        if ((null == src) || src.isRecycled()) {
            return req_path;
        }

        if (null == file) {
            return req_path;
        }

        try {
            out = new FileOutputStream(file);
            boolean bRet = src.compress(format, 100, out);
            out.close();
            if (bRet) {
                req_path = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return req_path;
    }

    private static Bitmap scaleBitmap(Bitmap src, int destWidth, int destHeight) {
        Bitmap thumbnail = null;
        if (null == src) {
            return thumbnail;
        }

        // Takes the smaller of the two ratios so both sides fit: a 760x1008 source gives 0.5 and
        // about 0.333, so the result is about 253x336, while a 190x168 source is enlarged by 2 to
        // 380x336.
        float scaleWidth = ((float) destWidth) / src.getWidth();
        float scaleHeight = ((float) destHeight) / src.getHeight();
        float scale = scaleWidth < scaleHeight ? scaleWidth : scaleHeight;

        // maintain the ratio of the bitmap
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        thumbnail = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        return thumbnail;
    }
}
