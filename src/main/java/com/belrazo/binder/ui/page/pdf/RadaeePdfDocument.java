/*
 * Renders PDF pages to bitmaps with the Radaee PDF library, which PdfPageView uses below API level
 * 23. open first closes any current document, then opens a file stream and a Document on it.
 * renderPage fits a page inside the requested size, and close releases the document, the stream
 * and the last bitmap.
 */
package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.radaee.pdf.Matrix;
import com.radaee.pdf.Page;
import com.radaee.util.PDFFileStream;

public class RadaeePdfDocument implements PdfDocument {

    private static final String TAG = RadaeePdfDocument.class.getSimpleName();

    private Document         document;
    private PDFFileStream    stream;
    private Bitmap           bitmap;

    @Override
    public Bitmap renderPage(int pageNo, int width, int height) {
        if (document == null) return null;
        Log.d(TAG, "getBitmap()");
        Page page = document.GetPage(pageNo);
        // Page size is read from the page being rendered.
        float pageWidth  = document.GetPageWidth(pageNo);
        float pageHeight = document.GetPageHeight(pageNo);
        float x_ratio    = width  / pageWidth;
        float y_ratio    = height / pageHeight;
        // The smaller ratio keeps the page's shape inside width x height: a 600 x 800 page in a
        // 1200 x 1200 box gets ratio 1.5 and a 900 x 1200 bitmap.
        float ratio      = x_ratio < y_ratio ? x_ratio : y_ratio;
        int w          = (int) (ratio * pageWidth);
        int h          = (int) (ratio * pageHeight);
        // Scales by ratio with y negated and offset by the scaled page height, which flips the
        // page vertically into the bitmap's top-down rows.
        Matrix mat = new Matrix(ratio, -ratio, 0, ratio * pageHeight);
        bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.RenderToBmp(bitmap, mat);
        page.Close();
        mat.Destroy();
        return bitmap;
    }

    @Override
    public int open(String path) {
        Log.d(TAG, "open(), path={}", path);
        // Closing first means a failed open leaves no document, so renderPage then returns null.
        close();
        document = new Document();
        stream   = new PDFFileStream();
        boolean ok = stream.open(path);
        // On stream failure -1 is returned, and document is cleared.
        if (!ok) {
            document = null;
            return -1;
        }
        // A non-zero status from OpenStream is returned to the caller unchanged.
        int ret = document.OpenStream(stream, null);
        if (ret != 0) {
            document.Close();
            document = null;
            return ret;
        }
        return 0;
    }

    @Override
    public void close() {
        Log.d(TAG, "close()");
        if (document != null) {
            document.Close();
            document = null;
        }
        if (stream != null) {
            stream.close();
            stream = null;
        }
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
    }

}
