/*
 * View contract that receives the pages of a bound file for display.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface PageGroupView extends BaseView {

    void showPages(List<Page2> pages);
}
