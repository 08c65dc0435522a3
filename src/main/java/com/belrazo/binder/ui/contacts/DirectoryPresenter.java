/*
 * Actions the directory screen asks of its presenter: moving through org units, paging, searching,
 * handling back, invite selection and calling a contact. Results go back through DirectoryView.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;

public interface DirectoryPresenter extends Presenter<DirectoryView, Void> {

    void onBack();

    void openGroup(SortableItem<?> item);

    void loadMore(String keywords);

    void provideActionBar(boolean isRootView);

    void clearSearch();

    void search(String keywords);

    void selectItem(SortableItem info);

    void deselectItem(SortableItem item);

    void callContact(SortableItem contact);
}
