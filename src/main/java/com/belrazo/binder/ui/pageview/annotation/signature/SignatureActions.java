package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Actions for the signature screen. The Boolean model is the flag that
 * SignaturePresenter.bindModel reads as signature mode.
 */
public interface SignatureActions extends Presenter<SignatureView2, Boolean> {
    /**
     * update user signature
     * @param path the signature file path to be uploaded.
     */
    void updateSignature(String path);

    /**
     * update user initials
     * @param path the initials file path to be uploaded.
     */
    void updateInitials(String path);

    /**
     * delete user signature.
     *  @param callback the callback when delete completes.
     */
    void deleteSignature(AsyncCallbacks.Callback<Void> callback);

    /**
     * delete user initials.
     * @param callback the callback when delete completes.
     */
    void deleteInitials(AsyncCallbacks.Callback<Void> callback);

}
