package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

/**
 * Presenter contract used by the settings fragment. dismissDialog runs after the delete/leave
 * confirmation, and refreshView runs when row 11 is clicked.
 */
public interface ConversationSettingsView extends Presenter<ConversationSettingsView2, UserBinderViewItem> {

    void showMember(BinderMember member);

    void setMemberChecked(BinderMember member, boolean checked);

    void showInvitees(InviteesVO inviteesVO, boolean addToTop);

    void showError(String msg);

    void hideLoading();

    void onMemberRemoved(BinderMember member);

    void dismissDialog();

    void onMemberSelected(BinderMember member);

    void onMemberDeleted(BinderMember member);

    boolean isMemberEnabled(BinderMember member);

    void finishView();

    boolean hasPendingChanges();

    void refreshMembers();

    void refreshView();

}
