/*
 * Presents the user's signature or initials. bindModel chooses which file path the view shows and
 * keeps the account service, and the other methods upload or clear files through that service.
 * Deletes show progress and pass the outcome to the caller's callback, and they also show the
 * error message on failure. Uploads report nothing to the view; on success they start a download
 * of the stored file, whose outcome is only logged. bindModel must run before any update or
 * delete, because those methods use the account it stores.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class SignaturePresenter extends BasePresenter<SignatureView2, Boolean> implements SignatureActions {
    private static final String TAG = SignaturePresenter.class.getSimpleName();
    /**
     * Set by bindModel, and only affects which file bindModel shows.
     */
    private boolean isSignatureMode;

    /**
     * Account service. It stays null until bindModel runs.
     */
    BinderService account;

    @Override
    public void bindModel(Boolean isSignatureMode) {
        account = getAccount();
        this.isSignatureMode = isSignatureMode;

        // In signature mode the initials path is shown when account.hasInitials(). In the other
        // mode the signature path is shown when account.hasSignature(). Otherwise the view gets null.
        if(this.isSignatureMode) {
            if (account.hasInitials()) {
                view.showSignatureFile(AnnotationSettings.getInstance().getMyInitialPath());
            }else {
                view.showSignatureFile(null);
            }
        }else {
            if (account.hasSignature()) {
                view.showSignatureFile(AnnotationSettings.getInstance().getMySignaturePath());
            }else {
                view.showSignatureFile(null);
            }
        }
    }

    /**
     * Returns the profile singleton, the same object that refreshSignature and refreshInitials
     * call directly.
     */
    BinderService getAccount() {
        return MyProfileInteractorImpl.getInstance();
    }

    @Override
    public void deleteSignature(final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteSignature() called with: callback = {}", callback);
        showProgress();
        account.clearUserSignature(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignature - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // The error is shown to the user and then also passed to the caller.
                showError(message);
                callback.onError(errorCode, message);

            }
        });
    }

    @Override
    public void updateSignature(String filePath) {
        // No progress is shown, and failures only reach the log.
        account.updateUserSignature(filePath, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserSignature - onCompleted() called with: response = {}", response);
                // Downloads the signature again after a successful upload.
                refreshSignature();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void deleteInitials(final AsyncCallbacks.Callback<Void> callback) {
        Log.i(TAG, "deleteInitials() called with: callback = {}", callback);
        showProgress();
        account.clearUserInitials(new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteInitials - onCompleted() called with: response = {}", response);
                hideProgress();
                callback.onCompleted(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                showError(message);
                callback.onError(errorCode, message);
            }
        });
    }

    @Override
    public void updateInitials(String filePath) {
        // Mirrors updateSignature for initials, and success triggers refreshInitials.
        account.updateUserInitials(filePath, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateUserInitials - onCompleted() called with: response = {}", response);
                refreshInitials();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    /**
     * Starts a download of the user's signature. Its result, failure and progress are only logged
     * or ignored.
     */
    public void refreshSignature(){
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyLoaded(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
            }
        });
    }

    /**
     * Same as refreshSignature, for initials.
     */
    public void refreshInitials(){
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyLoaded(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }

            @Override
            public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
            }
        });
    }
}
