/*
 * Callbacks a contact search presenter uses to fill its screen: contacts, teams and organization
 * members arrive separately, clearResults precedes new results, and onInvitees hands over a chat
 * target.
 */
package com.belrazo.binder.ui.search.global;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface ContactSearchView extends BaseView {
    void showContacts(List<ContactItem> contacts, String keyword);
    void showTeams(List<UserGroup> teams, String keyword);
    void showMembers(List<CheckableMember> members);
    void clearResults();
    void onInvitees(InviteesVO invitees);
}
