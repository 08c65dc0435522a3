package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;

import org.apache.commons.lang3.StringUtils;
/**
 * Loads a page's background through downloadBackground and keeps the resulting url for later
 * attaches.
 */
public class MediaPresenterImpl implements MediaPresenter {
    private static final String TAG = MediaPresenterImpl.class.getSimpleName();
    private MediaView view;
    private Page2 page;
    private String url;

    @Override
    public void setPage(Page2 page){
        this.page = page;
    }

    @Override
    public void destroy() {
    }

    /**
     * setPage must be called first; a missing page throws here.
     */
    @Override
    public void attachView(MediaView view) {
        if (page == null) {
            throw new IllegalStateException();
        }
        this.view = view;

        // Progress is shown before the download starts; every callback except progress ends it with
        // hideLoading.
        if (StringUtils.isEmpty(url)) {
            this.view.showLoading();

            page.downloadBackground(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String requestId, String value) {
                    // The url is cached even when no view is attached, so the next attach takes
                    // the else branch.
                    url = value;
                    // The view may have been cleared by detachView while the download was running.
                    if (MediaPresenterImpl.this.view != null) {
                        MediaPresenterImpl.this.view.hideLoading();
                        MediaPresenterImpl.this.view.showBackground(value);
                    }
                }

                @Override
                public void onPropertyFailed(String requestId, int errorCode, String description) {
                    if (MediaPresenterImpl.this.view != null) {
                        MediaPresenterImpl.this.view.hideLoading();
                    }
                }

                @Override
                public void onPropertyProgress(String requestId, long progress, long yet) {
                    if (MediaPresenterImpl.this.view != null) {
                        // Both long values are narrowed to int for the view.
                        MediaPresenterImpl.this.view.updateProgress((int)progress, (int)yet);
                    }
                }
            });
        } else {
            // Reuses the url cached by an earlier download without downloading again.
            this.view.showBackground(url);
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void play() {
        if (page != null) {
            String referenceUrl = page.getVectorUrl();
            int type = page.getPageType();
            // Types 30 and 70 request video playback and type 40 audio playback; other types do
            // nothing.
            switch (type) {
                case 30:
                case 70: {
                    String newUrl = page.getVectorResourceName();
                    view.requestVideoPlay(referenceUrl, newUrl);
                    break;
                }
                case 40: {
                    view.requestAudioPlay(referenceUrl);
                    break;
                }
            }
        }
    }
}
