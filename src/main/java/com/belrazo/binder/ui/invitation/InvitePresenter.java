/*
 * Declares what the invite screen asks of its presenter: keeping the invitee selection, building
 * invitee lists from it, creating a team and adding members to it, and handing the selection to
 * other features. It is typed to InviteView, with no model data.
 */
package com.belrazo.binder.ui.invitation;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface InvitePresenter extends Presenter<InviteView, Void> {

    InviteesVO buildInvitees(boolean bInvite);
    void sendInvites();
    void addScheduleInvitees();
    void openEmailInvite();
    void inviteToCall();
    void addMeetInvitees();
    void startMeetInvite();
    void openLink();
    void inviteToTeam();
    void emailPublicLink(Bundle args);
    void addInvitees(List<Object> contactList);
    void removeContact(SortableItem contact);
    void createTeam(String teamName);
    void addBinderMembers(Binder2 binderObject);
    void addJoinMeetInvitees();
    void inviteMembersToTeam(UserGroup team);
}
