package com.belrazo.binder.ui.conversation;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen-side contract driven by ConversationPresenter; it receives member, file, progress and
 * call-button updates.
 */
public interface ConversationView2 extends BaseView {

    void showError(int errorCode, String error);

    void showFile(BinderFile response);

    void showMember(BinderMember receiver);

    void showMessage(String error);

    void showCallMembers(ArrayList<EntityVO> members);

    void showMemberList(List<BinderMember> members);

    void setStatus(boolean visible);

    void updateMemberCount(int count);

    /**
     * The presenter passes the inverse of the hold event's flag.
     */
    void setHold(boolean isHolding);

    void setCallButtonEnabled(boolean isAllowed);

    void destroy();

    void showTodo(Todo2 todo);

    void updateCover(String path);

    void showProgress2();
    void hideProgress2();

    void showFileImport();

    void hideOwnerDelegate();

    void showOwnerDelegate();

    void refreshBinder();

    /**
     * Called once per import batch and once per video upload.
     */
    void onUploadFinished();

    void closeBinder();
}
