/*
 * Declares the callbacks a presenter can make on an invite screen. These are: showing a resolved
 * contact, starting an audio call with a peer, and handing over selected members. It also reports
 * invite results, statuses and errors. Finally, it adds, updates or removes member entities and
 * shows checkable team members.
 */
package com.belrazo.binder.ui.contacts;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

/**
 * the view to show invite contacts.
 */
public interface InviteContactsView extends BaseView {
    void showContact(ContactItem item);
    void startAudioCall(Contact peer);
    void onContactsSelected(List<EntityBase> members);
    void showInviteResult(boolean success, SortableItem<?> ticket);
    void showInviteStatus(boolean success, String email);
    void addItem(SortableItem ticket);
    void addMembers(List<EntityBase> c);
    void showInviteError(int error);

    void updateMembers(List<EntityBase> c);
    void removeMembers(List<EntityBase> c);
    void showTeamMembers(List<CheckableMember> members);
}
