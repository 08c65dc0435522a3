/*
 * View contract that receives the full option list to show.
 */
package com.belrazo.binder.ui.appmenu;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.List;

public interface AppListView extends BaseView {
    void showItems(List<StatusItem> entries);
}
