/*
 * View contract that receives the list of active annotation tools each time the presenter rebuilds
 * it.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.pageview.annotation.tools.AnnotationTool;

import java.util.List;

public interface AnnotationToolsView extends BaseView {

    void setActiveTools(List<AnnotationTool> editors);
}
