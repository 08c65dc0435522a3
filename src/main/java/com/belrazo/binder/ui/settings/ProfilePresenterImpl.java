/*
 * Loads the owner's profile into the view and saves edits back through the shared profile
 * interactor. Saving always sends name and phone, but sends email and job title only when they
 * differ from the owner's current values. It reports the save to the view without waiting for any
 * result. Avatar removal refreshes the view from its callback.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
/**
 * The Presenter class implementation to implement all public methods of user profile update
 */
public class ProfilePresenterImpl implements ProfilePresenter {

    private static final String logTag = ProfilePresenterImpl.class.getSimpleName();

    private BinderService interactor;
    private ProfileView view;

    @Override
    public void bindModel(Void par) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(ProfileView view) {
        this.view = view;
        // The interactor is checked before the view, so attaching before bindModel throws even
        // with a valid view; the view is stored either way.
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        this.view.showUser(interactor.getOwner());
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {

    }

    @Override
    public void saveProfile(ContactInfo info) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        String oldEmail = interactor.getOwner().getEmail();
        // Only a change to an empty address is refused: a non-empty old address with an empty or
        // null new one returns here, while both empty or both null counts as unchanged and the
        // save goes on.
        if (!StringUtils.equals(oldEmail, info.getEmail()) && TextUtils.isEmpty(info.getEmail())) {
            // If we change email address, the field of email should not be null else make an
            // illegal error
            Log.w(logTag, "<email> must not be null!");
            return;
        }

        // All these updates pass a null callback, so their failures are not reported to this
        // presenter.
        interactor.updateUserInfo(info.getFirstName(), info.getLastName(), info.getPhoneNum(), null);

        // update the email if changed
        if (!StringUtils.equals(oldEmail, info.getEmail())) {
            interactor.updateUserEmail(info.getEmail(), null);
        }

        // update the business title if changed
        String oldPosition = interactor.getOwner().getTitle();
        if (!StringUtils.equals(oldPosition, info.getPosition())) {
            interactor.updateJobTitle(info.getPosition(), null);
        }

        // Tell the user that the profile has been successfully saved
        if (view != null) {
            // Called right after the requests are issued, so it does not mean the server accepted
            // them.
            view.onProfileSaved();
        }
    }

    @Override
    public void removeAvatar() {
        // interactor is not checked here, so bindModel must have run.
        interactor.clearUserProfilePicture(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object v) {
                onSuccess((Void) v);
            }

            public void onSuccess(Void v) {
                if (view != null) {
                    view.updateUser(interactor.getOwner());
                }
            }

            @Override
            public void onError(int errCode, String message) {
                Log.e(logTag, "removeUserAvatar: onError() called with: " + "errorCode = {}, message = {}", errCode, message);
                if (view != null) {
                    view.showError(message);
                }
            }
        });
    }

    @Override
    public void saveAvatar(String avatar, String avatarHiRes, String avatarThumb) {
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        interactor.updateUserProfilePicture(avatar, avatarHiRes, avatarThumb, null);
        if (view != null) {
            // The view is refreshed at once with the owner as read right after an update call that
            // takes no callback.
            view.updateUser(interactor.getOwner());
        }
    }

    @Override
    public boolean isProfileEditable() {
        // Returns false when bindModel has not run; otherwise, editability follows organization
        // membership.
        return interactor != null ? interactor.isOrgMember() : false;
    }
}
