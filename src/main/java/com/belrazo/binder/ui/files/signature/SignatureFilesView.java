package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.BinderEntity;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SignatureFilesView extends BaseView {
    void showSignatureFiles(List<SignatureFile> signatureFiles);
    void openSignatureFile(BinderEntity binder, SignatureFile file);
    void viewSignatureFile(BinderEntity binder, SignatureFile file);
    void showDeclineFailed();
    void showFileNotFound();
}
