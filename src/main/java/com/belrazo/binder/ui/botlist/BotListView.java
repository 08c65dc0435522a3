/*
 * View side of the bot picker: shows bots, toggles the Add button, and delivers invitees either as
 * an activity result or by opening a chat.
 */
package com.belrazo.binder.ui.botlist;

import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface BotListView extends BaseView {
    void returnInvitees(InviteesVO invitees);

    void showMembers(List<CheckableMember> members);

    void showInvitees(InviteesVO inviteesVO);

    void setAddButtonVisible(boolean b);
}
