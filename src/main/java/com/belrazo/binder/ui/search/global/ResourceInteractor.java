/*
 * Presenter contract for contact search that adds opening a chat with one user.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.ui.base.Presenter;

public interface ResourceInteractor extends Presenter<ContactSearchView, Void> {

    void openUserChat(String userEmail, String userId);
}
