package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

/**
 * Drives the list of files to sign. The list calls sign or continuePreparing, and decline or
 * discardFile, depending on each file's status.
 */
public interface SignFileListPresenter extends Presenter<SignatureFilesView, UserBinderViewItem> {

    Binder2 getBinder();

    void sign(SignatureFile file);

    void decline(SignatureFile file, String reason);

    void continuePreparing(SignatureFile file);

    void discardFile(SignatureFile file);
}
