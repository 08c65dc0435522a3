/*
 * Drives the email-verification screen from the shared profile interactor. On attach, it registers
 * itself as a listener, shows the owner's address and sends a confirmation email without visible
 * feedback; resends started by the user show progress and a result. An onStopped event from the
 * interactor ends verification on the view. An email change updates the shown address once the
 * interactor reports success.
 */
package com.belrazo.binder.ui.settings;

import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PropertyEntry;

import org.apache.commons.lang3.StringUtils;
public class EmailVerificationPresenterImpl implements BinderService.BinderListener, EmailVerificationPresenter {
    private static final String logTag = EmailVerificationPresenterImpl.class.getSimpleName();

    private BinderService interactor;
    private EmailVerificationView view;

    @Override
    public void bindModel(Void par) {
        interactor = MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void attachView(EmailVerificationView view) {
        this.view = view;
        if (this.view == null) {
            throw new IllegalStateException("mView must not be null");
        }

        // interactor is used here without a null check, so bindModel must have run before
        // attachView.
        interactor.addDownloadListener(this);

        if (this.view != null) {
            this.view.showEmail(interactor.getOwner().getEmail());
        }

        // send the verification email silently on entry
        sendVerificationEmail(false);
    }

    @Override
    public void detachView() {
        this.view = null;
        // The listener registered in attachView is passed to interactor.archive here, so
        // detachView must follow attachView and come before destroy, which nulls the interactor.
        interactor.archive(this);
    }

    @Override
    public void destroy() {
        this.interactor = null;
    }

    @Override
    public void sendVerificationEmail(final boolean isShowResult) {
        if (view == null) {
            // Both checks throw rather than skip, so this method may run only after bindModel and
            // between attachView and detachView.
            throw new IllegalStateException("mView must not be null");
        }
        if (interactor == null) {
            throw new IllegalStateException("mInteractor must not be null");
        }

        String email = interactor.getOwner().getEmail();
        // With no address on file, nothing is sent and no progress or message is shown, even when
        // isShowResult is true.
        if (StringUtils.isEmpty(email) == false) {
            if (view != null && isShowResult) {
                view.showProgress();
            }

            interactor.resendEmailConfirmation(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object v) {
                    // The cast succeeds only for null, since Void has no instances.
                    onSuccess((Void) v);
                }

                public void onSuccess(Void v) {
                    if (view != null && isShowResult) {
                        view.hideProgress();
                        view.showEmailSent();
                    }
                }

                @Override
                public void onError(int errCode, String message) {
                    if (view != null && isShowResult) {
                        view.hideProgress();
                        view.showEmailError();
                    }
                }
            });
        }
    }

    @Override
    public void onStarted() {

    }

    @Override
    public void onStopped() {
        if (view != null) {
            // When the interactor reports that it stopped, the screen leaves verification the same
            // way Skip does.
            view.exitVerification();
        }
    }

    @Override
    public void onChanged() {
    }

    @Override
    public void onItemAdded(PropertyEntry tag) {
    }

    @Override
    public void changeEmail(final String newEmail) {
        if (TextUtils.isEmpty(newEmail) == false && interactor != null) {
            interactor.updateUserEmail(newEmail, new AsyncCallbacks.Callback() {

                @Override
                public void onCompleted(Object v) {
                    onSuccess((Void) v);
                }

                public void onSuccess(Void v) {
                    if (view != null) {
                        view.showEmail(newEmail);
                    }
                }

                @Override
                public void onError(int errCode, String message) {

                }
            });
        }
    }

}
