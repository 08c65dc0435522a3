/*
 * Presents one contact and what can be done with it. bindModel stores the Contact and builds a
 * ContactServiceImpl for it, so it must run before attachView; otherwise checkAccountType throws
 * IllegalStateException. attachView shows the contact, then starts two async lookups: email status
 * and shared binders. Their callbacks, like the meet and remove callbacks, report to the view only
 * if one is still attached, because detachView can null it while a request is pending. startChat
 * and startCall build invitees from the contact's email, or from its user id when there is no
 * email.
 */
package com.belrazo.binder.ui.binderselect;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.ContactService;
import com.belrazo.binder.model.service.ContactServiceImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class InvitePresenter implements ProfilePresenter {
    private static final String TAG = InvitePresenter.class.getSimpleName();

    /**
     * Created in bindModel and released and nulled in destroy. The interactor-based entry points
     * check it and fail fast while it is null.
     */
    private ContactService interactor;
    /**
     * Null between detachView and the next attachView. Every callback checks it before touching
     * the view.
     */
    private InviteView view;

    private Contact userObject;

    @Override
    public void bindModel(Contact data) {
        this.userObject = data;
        // Each bind replaces the interactor with a new one, initialized with the SDK singleton and
        // this contact.
        interactor = new ContactServiceImpl();
        interactor.init(SdkProvider.getInstance(), userObject);
    }

    @Override
    public void attachView(InviteView view) {
        // The view is assigned before the lookups start, so a callback that completes early still
        // finds it.
        this.view = view;
        this.view.showContact(userObject);
        checkAccountType();
        loadBinders();
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        // After destroy, startChat, removeContact and the private lookups throw
        // IllegalStateException until initialize runs again.
        if (interactor != null) {
            interactor.release();
            interactor = null;
        }
    }

    @Override
    public void startChat() {
        // This guard makes startChat fail before bindModel or after destroy, even though the
        // invitees below come only from userObject.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // Progress is shown here, but this method never hides it; the view's handling of
        // showInvitees has to.
        if (null != view) view.showProgress();
        // Invitees are addressed by the contact's email, or by user id when it has none.
        InviteesVO invitees = new InviteesVO();
        List<String> emails = new ArrayList<String>();
        if (userObject.getEmail() != null && !userObject.getEmail().isEmpty()) {
            emails.add(userObject.getEmail());
        }
        invitees.setEmails(emails);
        // Example: an email of "" leaves emails empty, so userIds becomes [getUserId2()]. With a
        // real email, userIds is never set.
        if (emails.isEmpty()) {
            List<String> userIds = new ArrayList<String>();
            userIds.add(userObject.getUserId2());
            invitees.setUserIds(userIds);
        }
        //invites
        if (null != view) view.showInvitees(invitees, userObject);
    }

    @Override
    public void startCall(boolean isAudioCall) {
        // Unlike the other actions, this checks userObject instead of the interactor, so it
        // returns quietly with a warning before bindModel.
        if (userObject == null) {
            Log.w(TAG, "startMeet: mUserObject is null!");
            return;
        }

        if (isAudioCall) {
            // Audio calls go to the view directly with the contact, and no progress is shown.
            if (null != view) view.startAudioCall(userObject);
        } else {
            if (null != view) view.showProgress();
            // The meet topic is the _Meet string formatted with the signed-in owner's display
            // name.
            String meetTopic = BinderAppDelegate.getFormattedString(R.string._Meet, MyProfileInteractorImpl.getInstance().getOwner().getDisplayName());
            MeetManager.getInstance().startMeet(meetTopic, null, new MeetManager.MeetStartCallback() {
                @Override
                public void onMeetStarted(String meetId) {
                    // The contact is invited only after the meet has started, using the same
                    // email-or-user-id rule as startChat.
                    InviteesVO invitees = new InviteesVO();
                    List<String> emails = new ArrayList<String>();
                    if (userObject.getEmail() != null && !userObject.getEmail().isEmpty()) {
                        emails.add(userObject.getEmail());
                    }
                    invitees.setEmails(emails);
                    if (emails.isEmpty()) {
                        List<String> userIds = new ArrayList<String>();
                        userIds.add(userObject.getUserId2());
                        invitees.setUserIds(userIds);
                    }
                    //invites
                    MeetManager.getInstance().inviteToMeet(invitees, null, null);
                    if (null != view) {
                        // The view is told to start the call with null instead of the contact, and
                        // then the progress is hidden.
                        view.startAudioCall(null);
                        view.hideProgress();
                    }
                }

                @Override
                public void onMeetStartFailed(int errCode, String errMsg) {
                    // A failed start only hides the progress. errCode and errMsg are not passed on
                    // to the view.
                    if (null != view) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void removeContact() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (null != view) view.showProgress();

        // This runs removeContact. Success hides the progress and calls onContactRemoved, while
        // failure only hides the progress.
        interactor.removeContact(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object data) {
                // The result is cast to Contact, so a completion carrying any other type throws
                // ClassCastException.
                handleRefreshed((Contact) data);
            }

            public void handleRefreshed(final Contact response) {
                Log.i(TAG, "onCompleted()");
                if (null != view) {
                    view.hideProgress();
                    view.onContactRemoved();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                if (null != view) view.hideProgress();
            }
        });
    }

    private void checkAccountType() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        Log.i(TAG, "checkAccountType()");
        interactor.lookupEmailStatus(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object data) {
                // The cast to Integer and the comparison with 300 unbox the value, so null data
                // throws NullPointerException.
                handleAccountType((Integer) data);
            }

            public void handleAccountType(final Integer verified) {
                // Only status 300 counts as verified; every other value sets false.
                if (null != view) view.setAccountVerified(verified == 300);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                // A failed lookup shows the error code but leaves the verified state unchanged.
                if (null != view) view.showError(errorCode);
            }
        });
    }

    private void loadBinders() {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        interactor.retrieveSharedBinders(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object data) {
                // This is an unchecked cast: the list's element type is not verified here.
                handleBinders((List<Userboard>) data);
            }

            public void handleBinders(final List<Userboard> binders) {
                Log.i(TAG, "onCompleted()");
                if (null != view) view.showBinders(binders);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.w(TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                // A failure is reported as showBinders(null), so the view must handle null as well
                // as a list.
                if (null != view) view.showBinders(null);
            }
        });
    }
}
