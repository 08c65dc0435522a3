package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;

/**
 * Uploads a page's vector document and tells the view where the PDF is once it arrives.
 */
public class PdfPresenterImpl implements PdfPresenter {
    private PdfView view;
    private Page2 page;

    @Override
    public void onPageSelected(Page2 page){
        this.page = page;
    }

    @Override
    public void onLoadStarted() {

    }

    @Override
    public void onValueReceived(PdfView view) {
        this.view = view;
        // Progress is shown before the page check, so a null page leaves it shown.
        this.view.onStart();

        if (page != null) {
            page.downloadVector(new EntityBase.ChangeListener() {
                @Override
                public void onStringChanged(String origUrl, String pdfPath) {
                    // The view is null after onLoadEnd, so late callbacks are ignored.
                    if (PdfPresenterImpl.this.view != null) {
                        PdfPresenterImpl.this.view.onStop();
                        // The rotation is reduced modulo 360 before the int cast. Example: 450
                        // becomes 90, while -90 stays -90.
                        PdfPresenterImpl.this.view.showDocument(pdfPath, (int)(page.getRotate()%360L));
                    }
                }

                @Override
                public void onIntChanged(String origUrl, int errorCode, String description) {
                    if (PdfPresenterImpl.this.view != null) {
                        PdfPresenterImpl.this.view.onStop();
                    }
                }

                @Override
                public void onLongChanged(String origUrl, long progress, long yet) {
                    if (PdfPresenterImpl.this.view != null) {
                        PdfPresenterImpl.this.view.onPointChanged((int)progress, (int)yet);
                    }
                }
            });
        }
    }

    @Override
    public void onLoadFinished() {
        this.view = null;
    }

}
