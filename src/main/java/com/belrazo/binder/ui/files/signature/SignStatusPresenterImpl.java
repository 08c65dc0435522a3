/*
 * Watches a binder's signature files and tells the status view when the file it shows is deleted.
 * bindModel keeps the file and setBinder the binder. attachView then creates a FileFolderManager,
 * inits it with that binder and this presenter as listener, and subscribes, so both must be set
 * before attaching. Added and updated events are ignored, and destroy releases the loader.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.BinderFileVO;

import java.util.List;

public class SignStatusPresenterImpl extends BasePresenter<SignStatusView, BinderFileVO>
        implements SignatureManager.FolderSubscriptionListener, SignStatusPresenter {
    /**
     * Null until attachView creates it, which is why destroy checks it.
     */
    private SignatureManager fileLoader;
    private Binder2 binder;
    private SignatureFile signatureFile;

    @Override
    public void bindModel(BinderFileVO data) {
        signatureFile = data.toSignatureFile();
    }

    @Override
    public void setBinder(Binder2 binder) {
        this.binder = binder;
    }


    @Override
    public void attachView(SignStatusView view) {
        super.attachView(view);
        fileLoader = new FileFolderManager();
        fileLoader.init(binder, null, this);
        fileLoader.subscribeSignatureFiles(null);
    }

    @Override
    public void destroy() {
        if (fileLoader != null) {
            fileLoader.cleanup();
        }
        super.destroy();
    }

    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {
        // do nothing;
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        // do nothing;
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // contains matches by SignatureFile equality; the view check drops deletions that arrive
        // when no view is attached.
        if (files.contains(signatureFile) && view != null) {
            view.showFileDeleted();
        }
    }
}
