/*
 * Presenter for the tool list screen; adds saving the chosen tools to the base presenter
 * lifecycle.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

public interface AnnotationToolsPresenter extends Presenter<AnnotationToolsView, Context> {

    void saveTools(List<AnnotationTool> tools);
}
