/*
 * PDF page view callbacks, adding showDocument for a local file and rotation.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PageViewListener;

public interface PdfView extends PageViewListener {

    void showDocument(String pdfPath, int rotation);
}
