/*
 * Presenter for the select-files screen: it lists one folder level of a binder and sends the
 * selection out on the event bus. bindModel creates a folder manager, with itself as listener, and
 * a board manager. attachView then loads the binder and, once that succeeds, lists the current
 * folder. loadFoldersAndFiles clears the cached lists, subscribes to sub-folders and files, and
 * passes what is stored to the view. Every folder, file or page change the manager reports reruns
 * it, and destroy releases both managers and resets the state.
 */
package com.belrazo.binder.ui.filelist;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.files.FileSection;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectFilesPresenterImpl extends BasePresenter<SelectFilesView, Binder2>
        implements SignatureManager.FileFolderListener, SelectFilesPresenter {
    private static final String TAG = SelectFilesPresenterImpl.class.getSimpleName();

    private Binder2 binder;
    private SignatureManager folderManager;
    private BinderController binderLoader;

    private String binderId;
    private Folder2 currentFolder = null;
    /**
     * Latest lists from the manager callbacks; null means no result. AtomicReference makes a value
     * set inside a callback visible to the code that reads it afterwards.
     */
    private AtomicReference<List<Folder2>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    /**
     * bindModel gets its folder manager only through this method.
     */
    SignatureManager createFileManager() {
        return new FileFolderManager();
    }

    /**
     * Must run before attachView, which uses binderLoader and binderId. A null binder gives a null
     * binderId.
     */
    @Override
    public void bindModel(Binder2 data) {
        this.binder = data;
        folderManager = createFileManager();
        folderManager.init(binder, this, null);
        binderLoader = new BoardManager();
        binderId = data != null ? data.getObjectId() : null;
    }

    @Override
    public void destroy() {
        super.destroy();
        if (folderManager != null) {
            folderManager.cleanup();
            folderManager = null;
        }
        if (binderLoader != null) {
            binderLoader.release();
            binderLoader = null;
        }
        this.currentFolder = null;
        this.binderId = null;
        this.folders.set(null);
        this.files.set(null);
    }

    /**
     * Of all binder events, only a successful load triggers a listing; the rest are ignored. The
     * listener is registered before loadBinderById starts, so the load's success reaches it.
     */
    @Override
    public void attachView(SelectFilesView view) {
        super.attachView(view);
        binderLoader.addBinderListener(new BinderController.BinderListener() {

            @Override
            public void onBinderLoadSuccess(boolean forceLoad) {
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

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
            public void onBinderMemberTyping(BinderMember participant, long seconds) {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

            }
        });
        binderLoader.loadBinderById(binderId, null);
    }

    /**
     * Null stands for the top level, as the fragment uses it; the folder goes unchanged to both
     * subscriptions.
     */
    @Override
    public void setCurrentFolder(Folder2 folder) {
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    /**
     * args must not be null. getInt gives 0 when "action_id" is missing. The same Bundle becomes
     * both the request's tag and its arguments for whoever handles the posted event.
     */
    @Override
    public void submitActions(List<FileSection> files, Bundle args) {
        TaggedRequest actionEvent = new TaggedRequest(files, args.getInt("action_id"));
        actionEvent.setTag(args);
        actionEvent.setArguments(args);
        BusProvider.getBus().post(actionEvent);
    }

    /**
     * Clears both lists before subscribing, so results from an earlier folder cannot be shown. A
     * failed subscription only logs and leaves its list null, and showFoldersAndFiles skips a null
     * list.
     */
    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if (this.view != null) {
            this.view.showProgress();
        }
        folders.set(null);
        files.set(null);
        folderManager.subscribeSubFolders(currentFolder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object data) {
                storeFolders((List<Folder2>) data);
            }

            public void storeFolders(List<Folder2> response) {
                folders.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}",
                        errorCode, message);
            }
        });
        folderManager.subscribeFiles(currentFolder, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object data) {
                storeFiles((List<BinderFile>) data);
            }

            public void storeFiles(List<BinderFile> response) {
                files.set(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}",
                        errorCode, message);
            }
        });

        // Shows whatever the callbacks above have stored by now.
        if (this.view != null) {
            this.view.hideProgress();
            this.view.showFoldersAndFiles(folders.get(), files.get());
        }

    }

    /**
     * Any change to files, folders or pages reloads the whole current level rather than patching
     * the view.
     */
    @Override
    public void onFilesAdded(List<BinderFile> signatures) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesUpdated(List<BinderFile> signatures) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesDeleted(List<BinderFile> signatures) {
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

    @Override
    public void onPageOrderChanged() {
        loadFoldersAndFiles();
    }
}
