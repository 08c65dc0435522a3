package com.belrazo.binder.ui.page.pdf;

import android.graphics.Bitmap;

/**
 * Returns 0 from open on success; renderPage returns null when no document is open.
 */
public interface PdfDocument {

    int open(String path);

    Bitmap renderPage(int pageNo, int width, int height);

    void close();
}
