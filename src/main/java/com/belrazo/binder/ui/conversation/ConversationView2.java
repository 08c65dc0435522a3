package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

public interface ConversationView2 extends BaseView {

    void showError(int errorCode, String error);

    void showFile(BinderFile response);

    void callMember(BinderMember member);

    void showTitle(String title);

    void showCallMembers(ArrayList<EntityVO> members);

    void showMeetSchedule(List<BinderMember> members);

    void setBinderOptionsEnabled(boolean enabled);

    void updateMemberCount(int count);

    void setSwipeEnabled(boolean enabled);

    void setCallButtonEnabled(boolean isAllowed);

    void onBinderLoaded();

    void showTodo(Todo2 todo);

    void updateCover(String path);

    void showImportingDialog();
    void finishOnPhone();

    void showChatTab();

    void hideOwnerDelegate();

    void showOwnerDelegate();

    void refreshBinder();

    /**
     * Called when the pending count of an import batch reaches zero, and after each video upload
     * result.
     */
    void onUploadFinished();

    void closeBinder();
}
