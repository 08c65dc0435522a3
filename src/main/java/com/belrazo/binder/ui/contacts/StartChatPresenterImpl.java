/*
 * Drives the start-chat screen for a single user. bindModel turns the given EntityVO's ids into a
 * Contact and initialises a ContactServiceImpl for it, and attachView shows that user at once.
 * startChat builds an InviteesVO naming the user by email when one is known and by id otherwise,
 * then passes it to the view. bindModel must come before startChat, which throws if there is no
 * interactor.
 */
package com.belrazo.binder.ui.contacts;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.ContactService;
import com.belrazo.binder.model.service.ContactServiceImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.vo.EntityVO;

import java.util.ArrayList;
import java.util.List;

public class StartChatPresenterImpl implements StartChatPresenter {
    private static final String TAG = StartChatPresenterImpl.class.getSimpleName();

    private StartChatView mView;
    private ContactService mInteractor;
    private Contact mUser;

    @Override
    public void bindModel(EntityVO item) {
        mUser = new Contact(item.getObjectId(), item.getItemId());

        mInteractor = new ContactServiceImpl();
        mInteractor.init(SdkProvider.getSdk(), mUser);
    }

    @Override
    public void attachView(StartChatView view) {
        mView = view;
        if (mView != null) {
            mView.showUser(mUser);
        }
    }

    @Override
    public void detachView() {
        mView = null;
    }

    @Override
    public void destroy() {
        if (mInteractor != null) {
            mInteractor.release();
            mInteractor = null;
        }
    }

    @Override
    public void startChat() {
        // Also thrown after destroy, which clears the interactor.
        if (mInteractor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (mView != null) {
            mView.showProgress();
        }

        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        String email = mUser.getEmail();
        if (!TextUtils.isEmpty(email)) {
            emails.add(email);
        }
        // The emails list is set even when it is empty, so the invitees always carry an email list
        // and gain a user-id list only when there is no email.
        invitees.setEmails(emails);
        // Without an email the user is invited by id.
        if (emails.isEmpty()) {
            List<String> usedIds = new ArrayList<String>();
            usedIds.add(mUser.getUserId2());
            invitees.setUserIds(usedIds);
        }
        if (mView != null) {
            mView.showInvitees(invitees, mUser);
        }
    }
}
