/*
 * Drives the settings view from the MyProfileInteractorImpl singleton. Calls must come in order:
 * bindModel sets the interactor, then attachView pushes the profile, account type and auto-join
 * preference and registers this presenter as a listener. The listener callbacks refresh the
 * profile, drop the resend row or update the account type while a view is attached. detachView
 * clears the view and calls archive, and destroy nulls the interactor, after which
 * resendConfirmation and logout throw.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PropertyEntry;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;
public class SettingsPresenterImpl implements BinderService.BinderListener, SettingsPresenter {
    private final static String TAG = SettingsPresenterImpl.class.getSimpleName();
    private BinderService interactor;

    /**
     * Non-null only between attachView and detachView; every async callback checks it before use.
     */
    private SettingsView view;

    @Override
    public void bindModel(Void model) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(SettingsView view) {
        this.view = view;
        // The field is assigned before the check, so a null argument throws.
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        view.showUserProfile(interactor.getOwner());

        view.setAccountType(MyProfileInteractorImpl.getInstance().getTitle());

        // The auto-join preference defaults to false when it is unset.
        boolean autoJoinAudioEnabled = PreferenceUtils.getBoolean("join_audio_auto", false);

        view.setAutoJoinAudio(autoJoinAudioEnabled);

        // Registered last, after the view holds its first state.
        interactor.addDownloadListener(this);
    }

    @Override
    public void detachView() {
        // The view is cleared first, so any callback arriving later is dropped.
        view = null;
        interactor.archive(this);
    }

    @Override
    public void onStarted() {
        if (view != null) {
            view.showUserProfile(interactor.getOwner());
        }
    }

    @Override
    public void onStopped() {
        if (view != null) {
            // Removes the resend-confirmation row from the view.
            view.removeResendConfirmation();
        }
    }

    @Override
    public void onChanged() {
        if (view != null) {
            view.setAccountType(MyProfileInteractorImpl.getInstance().getTitle());
        }
    }

    @Override
    public void onItemAdded(PropertyEntry item) {

    }

    @Override
    public void destroy() {
        // Leaves view untouched; with no interactor, updateEmail returns quietly while
        // resendConfirmation and logout throw IllegalStateException.
        interactor = null;
    }


    @Override
    public void resendConfirmation() {
        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        // An empty email asks the user for one first. Otherwise archive sends the confirmation,
        // and the user is told of success or of the error.
        String email = interactor.getOwner().getEmail();
        // StringUtils.isEmpty treats both null and "" as empty.
        if (StringUtils.isEmpty(email)) {
            view.showEmailEmptyDialog();
        } else {
            interactor.resendEmailConfirmation(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (view != null) {
                        view.showSendSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "resendConfirmation error with errorCode = {}, message = {}", errorCode, message);
                    if (view != null) {
                        view.showError(message);
                    }
                }
            });
        }
    }

    @Override
    public void updateEmail(String email) {
        if (interactor != null && !TextUtils.isEmpty(email)) {
            // Once updateUserEmail succeeds, the confirmation is resent. Errors are dropped silently.
            interactor.updateUserEmail(email, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    // Requires a view because resendConfirmation throws without one; it re-reads
                    // the owner's email, so the confirmation is sent if the new address is now
                    // stored.
                    if (view != null) {
                        resendConfirmation();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    @Override
    public void logout() {
        // The meet check runs before the view check, so a detached presenter returns quietly
        // during a meet.
        if (MeetManager.isMeetInProgress()) {
            if (view != null) {
                view.showMeetInProgress();
            }
            return;
        }

        if (view == null) {
            throw new IllegalStateException("mView must not be null");
        }
        // Progress is shown before the interactor check, so a destroyed presenter throws with the
        // spinner still up.
        view.showProgress();
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }
        // Either outcome hides the progress when a view is still attached.
        interactor.logout(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "logout completed, mView = {}", view);
                if (view != null) {
                    view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "logout error with errorCode = {}, message = {}", errorCode, message);
                if (view != null) {
                    view.hideProgress();
                }
            }
        });
    }
}
