// Stand-in for RadaeePDF (commercial SDK, not served): one page of a Document, rendered through Android's PdfRenderer.
package com.radaee.pdf;

import android.graphics.Bitmap;
import android.graphics.pdf.PdfRenderer;

public class Page {
    private final Document document;
    private final int pageNo;

    Page(Document document, int pageNo) {
        this.document = document;
        this.pageNo = pageNo;
    }

    public boolean RenderToBmp(Bitmap bitmap, Matrix matrix) {
        PdfRenderer renderer = document.renderer();
        if (renderer == null || bitmap == null) {
            return false;
        }
        PdfRenderer.Page page = renderer.openPage(pageNo);
        try {
            page.render(bitmap, null, matrix.toAndroidMatrix(document.GetPageHeight(pageNo)),
                    PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } finally {
            page.close();
        }
        return true;
    }

    public void Close() {
    }
}
