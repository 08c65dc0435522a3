// Stand-in for RadaeePDF (commercial SDK, not served): a PDF document, rendered through Android's PdfRenderer.
package com.radaee.pdf;

import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class Document {
    /** A source of PDF bytes; the stand-in reads it through a file descriptor. */
    public interface PDFStream {
        ParcelFileDescriptor getFileDescriptor();
    }

    private PdfRenderer renderer;
    private float[] widths;
    private float[] heights;

    /**
     * Returns 0 when open; -1 for a password-protected file, -3 for a damaged one and -10 when the
     * stream can't be read.
     */
    public int OpenStream(PDFStream stream, String password) {
        ParcelFileDescriptor fd = stream != null ? stream.getFileDescriptor() : null;
        if (fd == null) {
            return -10;
        }
        try {
            renderer = new PdfRenderer(fd);
        } catch (SecurityException e) {
            return -1;
        } catch (IOException e) {
            return -3;
        }
        int count = renderer.getPageCount();
        widths = new float[count];
        heights = new float[count];
        // PdfRenderer opens one page at a time, so every page size is read here once.
        for (int i = 0; i < count; i++) {
            PdfRenderer.Page page = renderer.openPage(i);
            widths[i] = page.getWidth();
            heights[i] = page.getHeight();
            page.close();
        }
        return 0;
    }

    public int GetPageCount() {
        return renderer != null ? renderer.getPageCount() : 0;
    }

    public float GetPageWidth(int pageNo) {
        return widths[pageNo];
    }

    public float GetPageHeight(int pageNo) {
        return heights[pageNo];
    }

    public Page GetPage(int pageNo) {
        return new Page(this, pageNo);
    }

    PdfRenderer renderer() {
        return renderer;
    }

    public void Close() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }
}
