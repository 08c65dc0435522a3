/*
 * Downloads a page's PDF file and passes its local path and rotation to the attached PdfView,
 * reporting loading and progress along the way. Each attachView starts a new download. detachView
 * clears the view so that later download callbacks do nothing.
 */
package com.belrazo.binder.ui.page.pdf;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;

public class PdfPresenterImpl implements PdfPresenter {
    private PdfView view;
    private Page2 page;

    @Override
    public void setPage(Page2 page){
        this.page = page;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(PdfView view) {
        this.view = view;
        this.view.showLoading();

        if (page != null) {
            page.downloadVector(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String origUrl, String pdfPath) {
                    // The view is null after detachView, so late callbacks are ignored.
                    if (PdfPresenterImpl.this.view != null) {
                        PdfPresenterImpl.this.view.hideLoading();
                        // Rotation is reduced with Java's signed remainder: 450 gives 90, while
                        // -90 stays -90.
                        PdfPresenterImpl.this.view.showDocument(pdfPath, (int)(page.getRotate()%360L));
                    }
                }

                @Override
                public void onPropertyFailed(String origUrl, int errorCode, String description) {
                    if (PdfPresenterImpl.this.view != null) {
                        PdfPresenterImpl.this.view.hideLoading();
                    }
                }

                @Override
                public void onPropertyProgress(String origUrl, long progress, long yet) {
                    if (PdfPresenterImpl.this.view != null) {
                        // Both long counts are cast to int for the view.
                        PdfPresenterImpl.this.view.updateProgress((int)progress, (int)yet);
                    }
                }
            });
        }
    }

    @Override
    public void detachView() {
        this.view = null;
    }

}
