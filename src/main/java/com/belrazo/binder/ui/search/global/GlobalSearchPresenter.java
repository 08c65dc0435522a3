/*
 * Presenter for global search that loads one binder's content and opens a member chat by email and
 * item id.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface GlobalSearchPresenter extends Presenter<GlobalSearchView, Void> {
    void loadBinderContent(Userboard binder);

    void openUserChat(String email, String itemId);
}
