/*
 * View contract that receives the ordered add-page entries to display.
 */
package com.belrazo.binder.ui.appmenu;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.StatusItem;

import java.util.List;

public interface AddItemView extends BaseView {
    void showItems(List<StatusItem> entries);
}
