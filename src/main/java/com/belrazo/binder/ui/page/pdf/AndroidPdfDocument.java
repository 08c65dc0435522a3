/*
 * Renders PDF pages to bitmaps with the platform PdfRenderer. open replaces the current renderer
 * only after a new one is built. renderPage scales a page to fit the requested box, and close
 * releases the renderer and the last rendered bitmap.
 */
package com.belrazo.binder.ui.page.pdf;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import com.belrazo.util.Log;

import java.io.File;

public class AndroidPdfDocument implements PdfDocument {

    private static final String TAG = AndroidPdfDocument.class.getSimpleName();
    private Bitmap           bitmap;
    private PdfRenderer      renderer;
    private PdfRenderer.Page page;

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Bitmap renderPage(int pageNo, int width, int height) {
        if (renderer == null) {
            Log.w(TAG, "getBitmap: mPdfRenderer is null!");
            return null;
        }
        Log.i(TAG, "android sdk getBitmap  width="+width+" ,height="+height);

        // Opens, renders and closes the page within this call, so only one page is open at a time.
        page = renderer.openPage(pageNo);
        float pageWidth  = page.getWidth();
        float pageHeight = page.getHeight();
        Log.i(TAG, "getPageWidth  pageWidth="+pageWidth+" ,pageHeight="+pageHeight);

        float x_ratio    = width  / pageWidth;
        float y_ratio    = height / pageHeight;
        // The smaller ratio fits the whole page inside width x height while keeping its shape: a
        // 612 x 792 page in a 1080 x 1920 box gets ratio 1080/612 ≈ 1.765, giving a bitmap of
        // about 1080 x 1397, since the casts truncate.
        float ratio      = x_ratio < y_ratio ? x_ratio : y_ratio;
        int   w          = (int) (ratio * pageWidth);
        int   h          = (int) (ratio * pageHeight);
        Log.i(TAG, "bitmap w&h  w="+w+" ,h="+h);

        // The bitmap is kept in a field so close can recycle it.
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // White fill gives areas the page leaves undrawn a paper background.
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);

        page.close();

        return bitmap;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int open(String path) {
        Log.i(TAG, "android sdk open(), path={}", path);
        int ret = 0;
        try {
            ParcelFileDescriptor parcelFileDescriptor = ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.MODE_READ_WRITE);
            PdfRenderer newRenderer;
            try {
                newRenderer = new PdfRenderer(parcelFileDescriptor);
            } catch (Exception e) {
                // Closes the descriptor that the failed renderer never took over, then rethrows to
                // the outer handler.
                parcelFileDescriptor.close();
                throw e;
            }
            // The old renderer is closed only after the new one is built, so a failed open leaves
            // the previous document open.
            if (renderer != null) {
                renderer.close();
            }
            renderer = newRenderer;
        } catch (Exception e) {
            e.printStackTrace();
            ret = -1;
        }
        return ret;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void close() {
        Log.d(TAG, "android sdk close()");
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
