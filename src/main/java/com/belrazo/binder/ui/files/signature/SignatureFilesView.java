/*
 * Screen contract for files awaiting the user's signature: show them, open or resume one with its
 * binder, and report a failed decline or a missing file.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SignatureFilesView extends BaseView {
    void showSignatureFiles(List<SignatureFile> signatureFiles);
    void openSignatureFile(Binder2 binder, SignatureFile file);
    void continuePreparingFile(Binder2 binder, SignatureFile file);
    void showDeclineFailed();
    void showFileNotFound();
}
