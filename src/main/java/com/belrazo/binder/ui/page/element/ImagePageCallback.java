package com.belrazo.binder.ui.page.element;

import android.content.Context;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.AnnotationRemote;
import com.belrazo.binder.ui.page.PageCallback;

/**
 * Presenter for an image page; adds context and image loading.
 */
public interface ImagePageCallback extends AnnotationRemote, PageCallback<PageElementView> {

    void loadOriginalImage();

    void attachContext(Context context);

    void loadPageImage();
}
