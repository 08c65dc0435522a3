/*
 * Loads a binder by id, then keeps one current folder and reports that folder's subfolders and
 * files to the attached SelectFolderView. bindModel must run before attachView, because attachView
 * uses the binder manager and the id that bindModel sets. Once the binder load succeeds,
 * selectFolder reloads the current folder's contents. Folder creation and live folder additions go
 * through the folder manager, which reports to this class as its listener, and performAction posts
 * the result on the shared event bus. destroy releases both managers and clears all state.
 */
package com.belrazo.binder.ui.filelist2;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class SelectFolderPresenterImpl extends BasePresenter<SelectFolderView, Binder2>
        implements
            SignatureManager.FileFolderListener,
            SelectFolderPresenter {
    private static final String TAG = SelectFolderPresenterImpl.class.getSimpleName();

    private SignatureManager folderManager;
    private BinderController binderManager;
    /**
     * Folder whose contents are shown. It is null until a folder is chosen, and selectFolder also
     * accepts null.
     */
    private Folder2 currentFolder;
    private String binderId;

    /**
     * Latest subfolder and file lists delivered by the subscriptions started in selectFolder. Both
     * are cleared on each new selection and on destroy.
     */
    private AtomicReference<List<Folder2>> subFoldersRef = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFilesRef = new AtomicReference<>();

    @Override
    public void bindModel(Binder2 binder) {

        folderManager = new FileFolderManager();
        // This presenter is registered as the listener for folder and file changes, which arrive
        // in onFoldersAdded and the other listener methods.
        folderManager.init(binder, this, null);
        // Registered on the bus here and unregistered in destroy.
        BusProvider.getBus().register(this);

        binderManager = new BoardManager();
        binderId = binder.getObjectId();
    }

    @Override
    public void destroy() {
        super.destroy();

        // Each manager is released only if bindModel created it.
        if (folderManager != null) {
            folderManager.cleanup();
            folderManager = null;
        }

        if (binderManager != null) {
            binderManager.release();
            binderManager = null;
        }

        currentFolder = null;
        binderId = null;
        subFoldersRef.set(null);
        subFilesRef.set(null);
        BusProvider.getBus().unregister(this);
    }

    @Override
    public void attachView(SelectFolderView view) {
        super.attachView(view);

        // Progress stays visible until selectFolder hides it after a successful binder load.
        // onBinderLoadFailed does nothing, so a failed load leaves progress showing.
        this.view.showProgress();
        binderManager.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean isUpToDate) {
                // Reloads whichever folder was current, which is null on the first load.
                selectFolder(currentFolder);
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {}

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {}

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {}

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {}

            @Override
            public void onBinderMemberTyping(BinderMember member, long typingTime) {}

            @Override
            public void onBinderUpToDate() {}

            @Override
            public void onBinderUpToDateFailed(int errorCode, String message) {}

            @Override
            public void onBinderUpdated() {}

            @Override
            public void onBinderThumbnailUpdated() {}

            @Override
            public void onBinderDeleted() {}
        });

        binderManager.loadBinderById(binderId, null);
    }

    @Override
    public void selectFolder(Folder2 folder) {
        Folder2 oldFolder = currentFolder;
        currentFolder = folder;
        // The view hears of the new folder before its contents are requested.
        if (view != null) {
            view.onFolderLoaded(folder);
            view.onFolderChanged(oldFolder, folder);
        }

        // Cleared before subscribing so that lists from the previous folder are not reported for
        // this one.
        subFoldersRef.set(null);
        subFilesRef.set(null);
        folderManager.subscribeSubFolders(currentFolder, new AsyncCallbacks.Callback<List<Folder2>>() {

            @Override
            public void onCompleted(List<Folder2> response) {
                onSubFoldersLoaded(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }

            public void onSubFoldersLoaded(List<Folder2> subFolders) {
                subFoldersRef.set(subFolders);
            }
        });
        folderManager.subscribeFiles(currentFolder, new AsyncCallbacks.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> response) {
                onSubFilesLoaded(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }

            public void onSubFilesLoaded(List<BinderFile> subFiles) {
                subFilesRef.set(subFiles);
            }
        });

        // The lists passed on are whatever the two callbacks stored by this point. A callback that
        // has not completed leaves its value null, and the fragment treats null as an empty list.
        if (view != null) {
            view.hideProgress();

            view.onFoldersAndFilesLoaded(subFoldersRef.get(), subFilesRef.get());
        }
    }

    @Override
    public void createFolder(String folderName) {
        if (folderManager != null) {
            if (view != null) {
                view.showProgress();
            }
            // The new folder is created inside the current folder, which is null when none is
            // selected.
            folderManager.createFolder(folderName, currentFolder, new AsyncCallbacks.Callback<Folder2>() {

                @Override
                public void onCompleted(Folder2 response) {
                    onFolderCreated(response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, message);
                    if (view != null) {
                        view.hideProgress();
                    }
                }

                // On success the view moves into the new folder. In the fragment this also selects
                // the folder here and reloads its contents.
                public void onFolderCreated(Folder2 folder) {
                    if (view != null) {
                        view.hideProgress();
                        view.onFolderSelected(folder);
                    }

                }
            });
        }
    }

    @Override
    public void onFilesAdded(List<BinderFile> newFiles) {

    }

    @Override
    public void onFilesUpdated(List<BinderFile> updatedFiles) {}

    @Override
    public void onFilesDeleted(List<BinderFile> deletedFiles) {}

    @Override
    public void onFileOrderChanged(Folder2 folder) {}

    /**
     * Filters the given list in place, removing each folder whose parent is not the current
     * folder, then passes what remains to the view. Example: with X added under the current folder
     * and Y elsewhere, only X is passed; if all are removed, the view still gets an empty list. A
     * null or empty input is ignored.
     */
    @Override
    public void onFoldersAdded(List<Folder2> subFolders) {
        if (subFolders != null && !subFolders.isEmpty()) {
            for (Iterator<Folder2> it = subFolders.iterator(); it.hasNext();) {
                Folder2 folder = it.next();
                if (!isInCurrentFolder(folder)) {
                    it.remove();
                }
            }

            if (view != null) {
                view.onFoldersLoaded(subFolders);
            }
        }

    }

    @Override
    public void onFoldersUpdated(List<Folder2> subFolders) {}

    @Override
    public void onFoldersDeleted(List<Folder2> subFolders) {}

    @Override
    public void onPagesAdded(List<Page2> newPages) {}

    @Override
    public void onPagesUpdated(List<Page2> updatedPages) {}

    @Override
    public void onPagesDeleted(List<Page2> deletedPages) {}

    @Override
    public void onPageOrderChanged() {
    }

    /**
     * A folder counts as inside the current folder when its parent is the same object or is equal
     * to it. With no current folder, folders with a null parent match, and a null folder never
     * matches.
     */
    private boolean isInCurrentFolder(Folder2 folder) {
        boolean inCurrentFolder = true;
        if (folder == null) {
            inCurrentFolder = false;
        } else {
            Folder2 parent = folder.getParent();
            if (currentFolder == parent || parent != null && parent.equals(currentFolder)) {
                inCurrentFolder = true;

            } else {
                inCurrentFolder = false;
            }
        }
        return inCurrentFolder;
    }

    /**
     * Example: with action_id 3 and a current folder, the request carries the binder, id 3 and
     * arguments that now hold a BinderFolderVO for that folder. The bundle is changed in place,
     * and no folder entry is added when there is no current folder. A missing action_id reads as
     * 0.
     */
    @Override
    public void performAction(Userboard binder, Bundle arguments) {
        TaggedRequest actionEvent = new TaggedRequest(binder, arguments.getInt("action_id"));
        if (currentFolder != null) {
            BinderFolderVO vo = new BinderFolderVO();
            vo.fromBinderFolder(currentFolder);

            arguments.putParcelable("BinderFolderVO", Parcels.wrap(vo));
        }
        actionEvent.setArguments(arguments);
        BusProvider.getBus().post(actionEvent);
    }
}
