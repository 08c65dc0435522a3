/*
 * Callbacks the directory presenter uses to drive its screen: show a page, refresh selection,
 * start a call and leave.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.ListState;
import com.belrazo.binder.ui.vo.SortableItem;

public interface DirectoryView extends BaseView {
    void startCall(Contact peer);
    void showData(ListState info, boolean isRoot);
    void selectItem(SortableItem item);
    void goBack();
}
