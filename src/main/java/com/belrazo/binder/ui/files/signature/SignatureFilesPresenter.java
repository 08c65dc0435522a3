/*
 * Keeps the list of a binder's signature files that wait on the current user to sign, and routes
 * sign, decline, discard and continue-preparing actions for them. bindModel must run first: it
 * builds a Binder2 from the board id, inits the file loader with this presenter as listener and
 * loads the binder and members. attachView then shows progress and subscribes; the first result
 * becomes the full file list, and later added, updated and deleted events edit that list. Each
 * change, and each member update that includes the current user, reruns refreshSigningFiles, which
 * filters the full list into signableFiles for the view.
 */
package com.belrazo.binder.ui.files.signature;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignatureFilesPresenter extends BasePresenter<SignatureFilesView, UserBinderViewItem>
        implements SignatureManager.FolderSubscriptionListener, BinderController.BinderListener, SignFileListPresenter {
    private final static String TAG = SignatureFilesPresenter.class.getSimpleName();
    /**
     * Holds only the board id and is passed to the view when a file is opened or prepared.
     */
    private Binder2 binder;
    // member variables
    private BinderController signManager;
    // file member variables;
    private SignatureManager fileLoader; // initialize when UserboardVO SET
    // data list
    private List<SignatureFile> signatureFiles = new ArrayList<>();
    /**
     * Filtered subset rebuilt by refreshSigningFiles; created once, then cleared and refilled, so
     * the view receives the same list instance each time.
     */
    private List<SignatureFile> signableFiles;

    @Override
    public void decline(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        // Each callback path hides the progress started here; success does nothing else.
        showProgress();
        signManager.declineSignatureFile(signatureFile, reason, new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                if (view != null) {
                    // Only a 400 with exactly this message counts as a missing file; any other
                    // error, other 400s included, shows the general decline failure, and with no
                    // view attached the error is dropped.
                    if (errorCode == 400 && "item object not found".equals(message)) {
                        view.showFileNotFound();
                    } else {
                        view.showDeclineFailed();
                    }
                }
            }
        });
    }

    @Override
    public void sign(SignatureFile signatureFile) {
        // Changes no state here; it only asks the view to open the file with the binder.
        if (view != null) {
            view.openSignatureFile(binder, signatureFile);
        }
    }

    @Override
    public void continuePreparing(SignatureFile signatureFile) {
        if (view != null) {
            view.continuePreparingFile(binder, signatureFile);
        }
    }

    @Override
    public void discardFile(SignatureFile signatureFile) {
        Log.i(TAG, "discardFile() called with: signatureFile = {}", signatureFile);
        showProgress();
        signManager.deleteSignatureFile(signatureFile, new AsyncCallbacks.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // Unlike decline, a failed discard shows the server's message as is.
                showError(message);
            }
        });
    }

    @Override
    public Binder2 getBinder() {
        return binder;
    }

    @Override
    public void bindModel(UserBinderViewItem data) {
        Userboard userBinder = data.toUserBinder();

        // A new binder object is made on each call and carries only the board id.
        binder = new Binder2();
        binder.setObjectId(userBinder.getBoardId());
        
        // Created through createFileLoader and createSignManager, which a subclass in this package
        // can override.
        fileLoader = createFileLoader();
        fileLoader.init(binder, null, this);

        signManager = createSignManager();
        signManager.addBinderListener(this);
        // Both loads pass no callback; of the listener methods registered above, only
        // onBinderMembersUpdated does any work.
        signManager.loadBinder(userBinder, null);
        signManager.loadMemberList(null);
    }

    @Override
    public void attachView(SignatureFilesView view) {
        super.attachView(view);
        // Needs bindModel to have run, because fileLoader is created there.
        if (this.view != null) {
            this.view.showProgress();
        }
        fileLoader.subscribeSignatureFiles(new AsyncCallbacks.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> response) {
                Log.i(TAG, "subscribeSignatureFiles() - onCompleted() called with: size = {}", response == null ? 0 : response.size());
                // A null response becomes an empty list so the event handlers can add and remove
                // without a null check; a non-null response list is kept and edited in place by
                // them.
                signatureFiles = response == null ? new ArrayList<SignatureFile>() : response;
                // With no view the files are stored but not filtered; the next refresh does that.
                if (SignatureFilesPresenter.this.view != null) {
                    refreshSigningFiles();
                    SignatureFilesPresenter.this.view.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                if (SignatureFilesPresenter.this.view != null) {
                    SignatureFilesPresenter.this.view.hideProgress();
                    SignatureFilesPresenter.this.view.showError(message);
                }
            }
        });
    }

    @Override
    public void destroy() {
        // The loader is set to null after cleanup so a second destroy does not clean it again.
        super.destroy();
        if (fileLoader != null) {
            fileLoader.cleanup();
            fileLoader = null;
        }
    }

    SignatureManager createFileLoader() {
        return new FileFolderManager();
    }

    BinderController createSignManager() {
        return new BoardManager();
    }

    //--------------SignatureFilesLoadCallbacks--------------------
    @Override
    public void onSignatureFilesAdded(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesCreated() called with: files = {}", files);
        // refresh new sign file;
        signatureFiles.addAll(files);
        refreshSigningFiles();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesUpdated() called with: files = {}", files);
        // refresh changing sign file;
        signatureFiles.removeAll(files);
        // Together with the removeAll above, this replaces old copies of changed files, matched by
        // equality, and moves them to the end before the filter reruns over the whole list.
        signatureFiles.addAll(files);
        refreshSigningFiles();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesDeleted() called with: files = {}", files);
        // refresh deleted sign file;
        signatureFiles.removeAll(files);
        refreshSigningFiles();
    }

    private void refreshSigningFiles() {
        // Example: given three files, one with status 20 whose pending signee is the current user,
        // one with status 20 pending someone else, and one in another status, only the first is
        // kept and sent to the view.
        if (signableFiles == null) {
            signableFiles = new ArrayList<>();
        } else {
            signableFiles.clear();
        }
        // keep files in status 20 whose current signee is the current user
        if (signatureFiles != null) {
            for (SignatureFile file : signatureFiles) {
                if (file.getStatus() == 20
                        && file.getPendingSignee() != null
                        && file.getPendingSignee().getActor().isMyself()) {
                    signableFiles.add(file);
                }
            }
        }

        // Without a view the filtered list is still rebuilt, just not shown.
        if (view != null) {
            view.showSignatureFiles(signableFiles);
        }
    }

    //------------------BinderListener-----------------
    @Override
    public void onBinderMembersCreated(List<BinderMember> memberList) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> memberList) {
        // Only an update that includes the current user refreshes, since the filter checks
        // isMyself on each pending signee; the loop stops at the first match so the list is
        // rebuilt at most once per event.
        for (BinderMember boardMember : memberList) {
            if (boardMember.isMyself()) {
                refreshSigningFiles();
                break;
            }
        }
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> memberList) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

    }

    @Override
    public void onBinderLoadFailed(int code, String message) {
        // NOOP
    }

    @Override
    public void onBinderLoadSuccess(boolean objectUpdate) {
        // NOOP
    }
}
