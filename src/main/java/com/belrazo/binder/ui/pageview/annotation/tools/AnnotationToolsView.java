/*
 * View side of the tool list, which receives the tools to display.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface AnnotationToolsView extends BaseView {

    void showTools(List<AnnotationTool> tools);
}
