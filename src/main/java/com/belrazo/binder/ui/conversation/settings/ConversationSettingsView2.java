/*
 * Screen operations driven by ConversationSettingsPresenter, many of them from asynchronous
 * callbacks after it checks that its view reference is still set.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface ConversationSettingsView2 extends BaseView {

    void showError(int code, String message);

    void showBinderSummary(Category2 summary);

    void showEmailAddress(String emailAddress);

    /**
     * The presenter passes the members whose type is not 100 and, as the flag, the interactor's
     * hasWritePermission result; showBotMembers gets the type-100 members with the same flag.
     */
    void showMembers(List<BinderMember> members, boolean mustContainCreator);

    void showUserBinder(Userboard userBinder);

    void showBotMembers(List<BinderMember> bots, boolean mustContainCreator);

    void setPlanVisible(boolean visible);

    void close();

    void updateBinder(Userboard userBinder);

    void updateBinderName(String binderName);

    void resetView();

    void showDeleteConfirm(Userboard userBinder);

    void updateCoverPath(String binderCover);

    void onBinderDuplicated();

    void showNoDelegateWarning();

    void showOwnerDelegateRequired();

    void hideOwnerDelegateRequired();
}
