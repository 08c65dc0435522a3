/*
 * Presenter for the decline-reason screen whose only job is to notice that the file being declined
 * was deleted. bindModel builds a binder from the item's board id, starts the file loader on it
 * and starts loading the binder. attachView then subscribes to signature files, and a deletion
 * that includes the current file makes the view show its deleted message. destroy releases the
 * file loader.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

import java.util.List;

public class DeclineReasonPresenter extends BasePresenter<DeclineReasonView, UserBinderViewItem>
        implements SignatureManager.FolderSubscriptionListener, BinderController.BinderListener,
        SignFilePresenter {

    private Binder2 binder;
    private SignatureManager fileLoader;
    private BinderController binderLoader;
    private SignatureFile signFile;

    @Override
    public void bindModel(final UserBinderViewItem data) {
        // Only the board id is copied into a fresh Binder2; that object is what the file loader is
        // initialised with.
        final Userboard userBinder = data.toUserBinder();
        binder = new Binder2();
        binder.setObjectId(userBinder.getBoardId());

        // bindModel must run before attachView, which calls fileLoader.subscribeSignatureFiles
        // and needs fileLoader to be set.
        fileLoader = createFileLoader();
        fileLoader.init(binder, null, this);

        binderLoader = createBinderLoader();
        // The binder listener callbacks below are all empty, so the load result does not change
        // this screen.
        binderLoader.addBinderListener(this);
        binderLoader.loadBinder(userBinder, null);
    }

    @Override
    public void setSignFile(final SignatureFile file) {
        this.signFile = file;
    }

    /**
     * Package-private factories that bindModel uses to obtain both loaders.
     */
    SignatureManager createFileLoader() {
        return new FileFolderManager();
    }

    BinderController createBinderLoader() {
        return new BoardManager();
    }

    @Override
    public void onSignatureFilesAdded(final List<SignatureFile> filesAdded) {
    }

    @Override
    public void onSignatureFilesUpdated(final List<SignatureFile> filesUpdated) {
    }

    @Override
    public void onSignatureFilesDeleted(final List<SignatureFile> filesDeleted) {
        // Matching uses the list's contains, so it depends on SignatureFile equality; added and
        // updated files are ignored.
        if (filesDeleted.contains(signFile)) {
            view.showFileDeleted();
        }
    }

    @Override
    public void onBinderLoadSuccess(final boolean isUpToDate) {
    }

    @Override
    public void onBinderLoadFailed(final int errorCode, final String errorMessage) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderMembersCreated(final List<BinderMember> createdMembers) {
    }

    @Override
    public void onBinderMembersUpdated(final List<BinderMember> updatedMembers) {
    }

    @Override
    public void onBinderMembersDeleted(final List<BinderMember> deletedMembers) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderMemberTyping(final BinderMember member, final long timestamp) {
    }

    @Override
    public void onBinderUpToDateFailed(final int errCode, final String errMsg) {
    }

    @Override
    public void attachView(final DeclineReasonView view) {
        super.attachView(view);
        // super.attachView runs first so the view is in place before subscribing; fileLoader must
        // already be set by bindModel.
        fileLoader.subscribeSignatureFiles(null);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Null-checked because bindModel may never have run, and cleared so a second destroy does
        // nothing further.
        if (fileLoader != null) {
            fileLoader.cleanup();
            fileLoader = null;
        }
    }
}
