/*
 * Defines what the invite-contacts fragment asks of its presenter: the Google account credential
 * and a refresh, contact add and remove calls as selections change, and email invites.
 */
package com.belrazo.contacts;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;

public interface InviteContactsPresenter extends Presenter<GoogleContactsView, Void> {

    GoogleAccountCredential getAccountCredential();

    void onContactAdded(SortableItem contactItem);

    void inviteByEmail(String email, String name, String photoUrl);

    void refreshAccount();

    void onContactRemoved(SortableItem contactItem);
}
