/*
 * Presenter contract for the decline-reason screen, adding a setter for the signature file it
 * should watch.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

public interface SignFilePresenter extends Presenter<DeclineReasonView, UserBinderViewItem> {

    void setSignFile(SignatureFile signatureFile);
}
