/*
 * Presenter type for PDF pages, adding no methods to PageCallback.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.ui.page.PageCallback;

public interface PdfPresenter extends PageCallback<PdfView> {

}
