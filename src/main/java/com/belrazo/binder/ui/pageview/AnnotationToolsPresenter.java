/*
 * Presenter contract that binds an AnnotationToolsView to an Android Context as its model.
 */
package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.Presenter;

public interface AnnotationToolsPresenter extends Presenter<AnnotationToolsView, Context> {
}
