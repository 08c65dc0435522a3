package com.belrazo.binder.ui.page.element;

import android.content.Context;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.AnnotationRemote;
import com.belrazo.binder.ui.page.PageCallback;

/**
 * Presenter for an image page; adds context, preparation and release.
 */
public interface ImagePageCallback extends AnnotationRemote, PageCallback<PageElementView> {

    void release();

    void attachContext(Context context);

    void prepare();
}
