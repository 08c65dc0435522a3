/*
 * Presenter that creates a ToolPreferences store in bindModel, loads its tools into the view in
 * attachView, and forwards saves to the store. bindModel must run before attachView, which uses
 * the store without a null check.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import java.util.List;

public class AnnotationToolsPresenterImpl implements AnnotationToolsPresenter {

    private static final String TAG = AnnotationToolsPresenterImpl.class.getSimpleName();

    private AnnotationToolStore toolStore;
    private AnnotationToolsView view;

    @Override
    public void bindModel(Context data) {
        toolStore = new ToolPreferences();
        toolStore.attach(data);
    }

    @Override
    public void destroy() {

    }

    @Override
    public void attachView(AnnotationToolsView v) {
        view = v;

        // Loading happens synchronously each time a view attaches.
        List<AnnotationTool> tools = toolStore.loadTools();
        view.showTools(tools);
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void saveTools(List<AnnotationTool> tools) {
        if (toolStore != null) {
            toolStore.saveTools(tools);
        }
    }
}
