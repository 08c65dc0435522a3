/*
 * Builds image files in the app cache directory and writes bitmaps to disk as JPEG or PNG files,
 * returning the absolute path on success and null on any failure. The thumbnail, scaled and
 * folder-based save methods all end in the shared writers saveJpeg or saveJpegAndRecycle, and
 * folder-based names come from resolvePath. Those that create an intermediate bitmap free it after
 * writing, while bitmaps passed in by the caller are left to the caller except in
 * saveJpegAndRecycle. getImageSize and getBitmapBounds read only the image header, so they are
 * cheap to call before a full decode.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.BinderAppDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import org.apache.commons.io.FilenameUtils;

public class ImageUtils {

    private static final String TAG = ImageUtils.class.getSimpleName();

    // Timestamp format
    public static final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");

    private static CacheDirProvider storageProvider;
    static {
        storageProvider = new DefaultCacheDirProvider();
    }

    private ImageUtils() {
    }

    /**
     * The "yyyyMMdd_HHmmss" pattern yields a 15-character stamp with one-second resolution, so two
     * calls within the same second return the same File.
     */
    public static File createTimestampedImageFile() {
        String ts = ImageUtils.timestampFormat.format(new Date());
        return createImageFile(ts);
    }

    /**
     * Creates a JPEG file named after the base name in the cache directory.
     */
    public static File createImageFile(String baseName) {
        // Null and "" are both rejected, so a file named just ".jpg" can never be produced.
        if (TextUtils.isEmpty(baseName)) {
            throw new IllegalArgumentException("base name must be non-empty.");
        }
        String imageFile = baseName + ".jpg";
        // Only a File object is built here; nothing is created on disk until one of the save
        // methods writes to it.
        return new File (getCacheDirectory(), imageFile);
    }

    private static File getCacheDirectory() {
        return BinderAppDelegate.getAppContext().getCacheDir();
    }

    /**
     * An empty path gives (0, 0) without touching the disk; otherwise only the header is read, and
     * a file that cannot be decoded leaves the size at -1 by -1.
     */
    public static Pair<Integer, Integer> getImageSize(String imagePath) {
        if (TextUtils.isEmpty(imagePath)) {
            return Pair.create(0, 0);
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, opt);
        return Pair.create(opt.outWidth, opt.outHeight);
    }

    /**
     * Draws directly onto src and returns the same object, so src must be a mutable bitmap,
     * because a Canvas cannot wrap an immutable one. A null src is returned as null.
     */
    public static Bitmap addWatermark(Bitmap src, Bitmap watermark) {
        if (src != null) {
            int w = src.getWidth();
            int h = src.getHeight();

            Canvas cv = new Canvas(src);

            // draw src into
            cv.drawBitmap(src, 0, 0, null);

            // update the background color to make the watermark more clear
            Paint p = new Paint();
            p.setColor(Color.BLACK);
            // An alpha of 125 out of 255 darkens the whole image by about half before the
            // watermark goes on top.
            p.setAlpha(125);
            cv.drawRect(0, 0, w, h, p);

            if (watermark != null && !watermark.isRecycled()) {
                // draw watermark into
                int ww = watermark.getWidth();
                int wh = watermark.getHeight();
                // Centers the watermark. For a 1000x800 source and a 200x100 watermark the offset
                // is (400, 350); a watermark larger than the source gets negative offsets and is
                // cropped evenly on both sides.
                cv.drawBitmap(watermark, (w - ww) / 2, (h - wh) / 2, null);
            }
            // save all clip
            cv.save(Canvas.ALL_SAVE_FLAG);
            cv.restore();
        }
        return src;
    }

    public static String saveScaledJpeg(Bitmap src, File output, int dstWidth, int dstHeight, int quality) {
        Bitmap scaled = Bitmap.createScaledBitmap(src, dstWidth, dstHeight, false);
        // createScaledBitmap can hand back src itself when the size already matches, and recycling
        // it then would destroy the caller's bitmap, so only a new copy goes to the recycling
        // writer.
        if (scaled == src) {
            return saveJpeg(scaled, output, quality);
        }
        return saveJpegAndRecycle(scaled, output, quality);
    }

    public static String saveThumbnailJpeg(Bitmap src, File output, int dstWidth, int dstHeight, int quality) {
        // The thumbnail is cropped from the center to the target aspect ratio before scaling, and
        // the intermediate bitmap is recycled after writing.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(src, dstWidth, dstHeight);
        return saveJpegAndRecycle(thumbnail, output, quality);
    }

    /**
     * Writes a center-cropped 320x280 JPEG at quality 85 under a random UUID name, so repeated
     * calls never overwrite each other. It returns null if the image is null or recycled, or if
     * the folder is empty. The caller's image is not recycled here.
     */
    public static String saveThumbnail(String saveFolder, Bitmap image) {
        String thumbFilePath = null;
        if (image != null && !image.isRecycled()) {
            UUID uuid = UUID.randomUUID();
            String thumbName = uuid + ".jpg";
            thumbFilePath = resolvePath(saveFolder, thumbName);
            if (!TextUtils.isEmpty(thumbFilePath)) {
                //Resize image
                int w = 320;
                int h = 280;
                int quality = 85;

                Bitmap thumbImage = ThumbnailUtils.extractThumbnail(image, w, h);
                thumbFilePath = saveJpeg(thumbImage, new File(thumbFilePath), quality);
                // Only the intermediate thumbnail is freed; the caller still owns image.
                ViewRecycler.recycleBitmap(thumbImage);
            } else {
                thumbFilePath = null;
            }
        }
        return thumbFilePath;
    }

    public static String saveThumbnailFromPath(String saveFolder, String imagePath) {
        String thumbFilePath = null;
        if (!TextUtils.isEmpty(imagePath)) {
            // The full-size image is decoded into memory, so very large files may need a lot of
            // memory; it is freed as soon as the thumbnail has been written.
            Bitmap newImage = BitmapFactory.decodeFile(imagePath);
            if (newImage != null) {
                thumbFilePath = saveThumbnail(saveFolder, newImage);
                ViewRecycler.recycleBitmap(newImage);
            }
        }
        return thumbFilePath;
    }

    public static String saveJpegToFolder(Bitmap src, String saveFolder, int quality) {
        // Named with the same second-resolution stamp as createTimestampedImageFile, so a second
        // save in the same second to the same folder overwrites the first.
        String newFilePath = resolvePath(saveFolder, timestampFormat.format(new Date()).concat(".jpg"));
        if (newFilePath == null) {
            return null;
        }
        return saveJpeg(src, new File(newFilePath), quality);
    }

    /**
     * PNG is lossless, so the quality argument has no effect on the output.
     */
    public static String savePng(Bitmap src, File output, int quality) {
        String filePath = null;
        if (src != null && !src.isRecycled() && output != null) {
            if (!output.exists()) {
                // Missing parent folders are created before the file so the stream below can open
                // it; a failed createNewFile is only logged, and opening the stream then decides
                // success.
                File folder = output.getParentFile();
                folder.mkdirs();
                try {
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            OutputStream out = null;
            try {
                out = new FileOutputStream(output);
                boolean bRet = src.compress(Bitmap.CompressFormat.PNG, quality, out);
                out.close();
                // A false result from compress means nothing usable was written, so the method
                // returns null even though the file exists.
                if (bRet) {
                    filePath = output.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }


    /**
     * Same flow as savePng but JPEG-encoded; src stays valid for the caller afterwards.
     */
    public static String saveJpeg(Bitmap src, File output, int quality) {
        String filePath = null;
        if (src != null && !src.isRecycled() && output != null) {
            if (!output.exists()) {
                File folder = output.getParentFile();
                folder.mkdirs();
                try {
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            OutputStream out = null;
            try {
                out = new FileOutputStream(output);
                boolean bRet = src.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
                if (bRet) {
                    filePath = output.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Returns options with only outWidth, outHeight and outMimeType filled in, since
     * inJustDecodeBounds stops decoding at the header.
     */
    public static BitmapFactory.Options getBitmapBounds(String file_path){
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file_path, options);
        return options;
    }

    /**
     * Takes ownership of src: it is recycled in the finally block whether the write succeeded or
     * threw, so callers must pass only bitmaps they created themselves.
     */
    private static String saveJpegAndRecycle(Bitmap src, File output, int quality) {
        String filePath = null;
        if (src != null && !src.isRecycled() && output != null) {
            if (!output.exists()) {
                File folder = output.getParentFile();
                folder.mkdirs();
                try {
                    output.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            OutputStream out = null;
            try {
                out = new FileOutputStream(output);
                boolean bRet = src.compress(Bitmap.CompressFormat.JPEG, quality, out);
                out.close();
                if (bRet) {
                    filePath = output.getAbsolutePath();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                src.recycle();
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return filePath;
    }

    /**
     * Returns null when either part is empty, which the callers treat as a failed save; otherwise
     * the two parts are joined with the platform separator.
     */
    private static String resolvePath(String path, String filename) {
        return !TextUtils.isEmpty(path) && !TextUtils.isEmpty(filename) ?
                FilenameUtils.concat(path, filename) : null;
    }

    private static class DefaultCacheDirProvider extends CacheDirProvider {

    }

    private static abstract class CacheDirProvider {

    }

}
