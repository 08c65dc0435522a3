/*
 * Lists what the settings screen can ask of its presenter: member changes (editor, viewer,
 * delegate, removal, re-invite), inviting, duplicating and deleting the board, refreshing members
 * and finishing the view. It extends Presenter, typed with ConversationSettingsView2 and
 * UserBinderViewItem.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

/**
 * Presenter contract used by the settings fragment. deleteBinder runs after the delete/leave
 * confirmation, and loadEmailAddress runs when row 11 is clicked.
 */
public interface ConversationSettingsView extends Presenter<ConversationSettingsView2, UserBinderViewItem> {

    void reinviteMember(BinderMember member);

    void setMemberDelegate(BinderMember member, boolean isDelegate);

    void inviteMembers(InviteesVO inviteesVO, boolean addToTop);

    void duplicateBinder(String title);

    void confirmDeleteBinder();

    void makeEditor(BinderMember member);

    void deleteBinder();

    void makeViewer(BinderMember member);

    void removeMember(BinderMember member);

    boolean delegateMemberProfile(BinderMember member);

    void finishView();

    boolean delegateInvite();

    void refreshMembers();

    void loadEmailAddress();

}
