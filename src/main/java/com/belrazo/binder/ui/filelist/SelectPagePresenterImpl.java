/*
 * Loads a binder's folder and file listing and pushes it to a SelectPageView. bindModel must run
 * first: it creates the folder service, which gets this presenter as its change listener, and it
 * creates the binder loader. attachView then registers a binder listener and loads the binder by
 * id. A successful load, an openFolder call and every folder, file or page change notification all
 * go through loadFoldersAndFiles, which subscribes for the current folder's contents and hands the
 * results to the view. destroy releases both services and clears the cached state.
 */
package com.belrazo.binder.ui.filelist;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectPagePresenterImpl extends BasePresenter<SelectPageView, Binder2> implements SignatureManager.FileFolderListener, SelectPagePresenter {
    private final static String TAG = SelectPagePresenterImpl.class.getSimpleName();
    private String binderId;
    /**
     * Folder whose contents are listed. It is null until openFolder is called and is passed as it
     * stands to both subscriptions.
     */
    private Folder2 currentFolder = null;
    private SignatureManager folderService;
    private Binder2 binder;
    private BinderController binderLoader;
    /**
     * Latest results stored by the subscription callbacks. They are reset to null at the start of
     * each load and on destroy.
     */
    private AtomicReference<List<Folder2>> subFolders = new AtomicReference();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference();

    /**
     * Package-private factory. bindModel obtains the folder service only through this call.
     */
    SignatureManager createFolderService() {
        return new FileFolderManager();
    }

    @Override
    public void bindModel(Binder2 model) {
        binder = model;
        folderService = createFolderService();
        folderService.init(binder, this, null);
        binderLoader = new BoardManager();
        // binderId is null when no binder was given, and that null is what attachView passes to
        // loadBinderById.
        binderId = null != model ? model.getObjectId() : null;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both services are nulled after release, so attachView needs a fresh bindModel call
        // before it can run again.
        if (null != folderService) {
            folderService.cleanup();
            folderService = null;
        }
        if (null != binderLoader) {
            binderLoader.release();
            binderLoader = null;
        }
        currentFolder = null;
        binderId = null;
        subFolders.set(null);
        subFiles.set(null);
    }

    @Override
    public void attachView(SelectPageView view) {
        super.attachView(view);
        // Of all this listener's callbacks, only onBinderLoadSuccess acts: once the binder has
        // loaded, it triggers the first listing.
        binderLoader.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int i, String s) {

            }

            @Override
            public void onBinderLoadSuccess(boolean b) {
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int i, String s) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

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
            public void onBinderMemberTyping(BinderMember binderMember, long l) {

            }
        });
        // Loading starts only after the listener is in place, so the success callback has a
        // receiver.
        binderLoader.loadBinderById(binderId, null);

    }

    @Override
    public void openFolder(Folder2 folder) {
        // The folder is recorded before loading because loadFoldersAndFiles reads currentFolder
        // for both subscriptions.
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    /**
     * Wraps the work in showProgress and hideProgress, each called only when a view is attached.
     * Both lists are cleared first so results from a previous folder are not shown. The view then
     * receives whatever the two callbacks have stored by the time the subscriptions return, which
     * may be null for either list.
     */
    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if (null != view) {
            view.showProgress();
        }
        subFolders.set(null);
        subFiles.set(null);
        folderService.subscribeSubFolders(currentFolder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object o) {
                // The raw List from the callback is taken as a list of Folder2 without checking
                // element types.
                storeFolders((List) o);
            }

            public void storeFolders(List<Folder2> response) {
                subFolders.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the list stays null, so the view gets null folders, which the
                // fragment's showFoldersAndFiles treats as none.
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }
        });
        folderService.subscribeFiles(currentFolder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object o) {
                storeFiles((List) o);
            }

            public void storeFiles(List<BinderFile> response) {
                subFiles.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }
        });
        if (null != view) {
            view.hideProgress();
            view.showFoldersAndFiles(subFolders.get(), subFiles.get());
        }
    }

    /**
     * Every change notification, whatever it names, reloads the whole listing for the current
     * folder rather than patching it.
     */
    @Override
    public void onFilesAdded(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesUpdated(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesDeleted(List<BinderFile> files) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPageOrderChanged() {
        loadFoldersAndFiles();
    }

    @Override
    public void onFileOrderChanged(Folder2 folder) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersAdded(List<Folder2> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersUpdated(List<Folder2> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFoldersDeleted(List<Folder2> folders) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPagesAdded(List<Page2> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPagesUpdated(List<Page2> pages) {
        loadFoldersAndFiles();
    }

    @Override
    public void onPagesDeleted(List<Page2> pages) {
        loadFoldersAndFiles();
    }

}
