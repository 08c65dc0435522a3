/*
 * Shows one binder's folders, files, pages and signature files in a FolderView and runs the file
 * actions the user picks. bindModel must run before attachView: it registers on the event bus and
 * builds the long-lived file manager and the board manager. attachView loads the binder, and a
 * successful load opens currentFolder. Opening a folder subscribes to its sub-folders and files,
 * or to signature files in a sign folder, and pushes the held lists to the view. Change callbacks
 * are filtered to the current folder. Bus events run copy, move and email-link work from pending
 * lists and selection state stored earlier.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.PairCallback;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoServiceImpl;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.sdk.chat.ChatSession;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
import com.squareup.otto.Subscribe;
/**
 * One object is at once the presenter, both listeners handed to the file manager, and the folder
 * and page source. Change notifications from fileInteractor therefore land on the same instance
 * the view drives, and they share currentFolder and the view reference with it.
 */
public class FilesPresenter extends BasePresenter<FolderView, Binder2> implements SignatureManager.FileFolderListener, SignatureManager.FolderSubscriptionListener, FolderProvider, FilesView, PageListSource {
    private static final String TAG = FilesPresenter.class.getSimpleName();
    /**
     * Null before attachView and after detachView. Callbacks that finish while no view is attached
     * skip every view call.
     */
    private FolderView folderView;
    /**
     * Created in bindModel and nulled in destroy. Most actions call it without a null check, so
     * they assume bindModel has run and destroy has not.
     */
    private BinderController binderInteractor;
    /**
     * Long-lived manager that holds the subscriptions for the open folder. One-off actions build
     * their own FileFolderManager instead of using this one.
     */
    private SignatureManager fileInteractor;
    private String binderId;
    /**
     * Null stands for the root level of the binder. openFolder, openParentFolder and the child and
     * file tests all compare against this value.
     */
    private Folder2 currentFolder;
    /**
     * Latest lists set by the subscription callbacks. openFolder clears both holders and later
     * reads them back when it shows contents.
     */
    private AtomicReference<List<Folder2>> subFolders;
    private AtomicReference<List<BinderFile>> subFiles;
    /**
     * Files and pages waiting for a destination. The copy and move handlers read them when a bus
     * event names the target, and clear them on success, on failure and on an early return.
     */
    private List<BinderFile> pendingCopyFiles;
    private List<Page2> pendingCopyPages;
    private List<BinderFile> pendingMoveFiles;
    private List<Page2> pendingMovePages;
    /**
     * The three signature values sent with showContents. openFolder resets them to false, false
     * and 0, and only the root level's signature subscription raises them.
     */
    private boolean hasSignFile;
    private boolean signRequired;
    private long latestSignatureTime;
    /**
     * What the last successful share-link request covered. Each success clears the lists and adds
     * its items, and the type-3 email event sends them.
     */
    private List<Folder2> selectedFolders;
    private List<BinderFile> selectedFiles;
    private List<Page2> selectedPages;
    /**
     * Holds the element list from the latest page-element load that getPages started.
     */
    private AtomicReference<List<Element>> pageElements;
    private Binder2 binder;
    /**
     * Converted PDF of the signature file whose link was last requested. The type-2 email event
     * sends it and clears it once the request finishes either way.
     */
    private Resource sharedResource;

    /**
     * Creates the holders and selection lists up front, so callbacks and setters can use them
     * before bindModel runs.
     */
    public FilesPresenter() {
        subFolders = new AtomicReference<>();
        subFiles = new AtomicReference<>();
        selectedFiles = new ArrayList<>();
        selectedFolders = new ArrayList<>();
        selectedPages = new ArrayList<>();
        pageElements = new AtomicReference<>();
    }

    @Override
    public Folder2 getFolder() {
        return currentFolder;
    }

    /**
     * Registers on the bus first, so onSubscribeEvent gets TaggedRequest events from here until
     * destroy. The file manager is bound to the binder with this presenter passed for both
     * listener arguments. binderId is kept for loading and for building download URLs.
     */
    @Override
    public void bindModel(Binder2 data) {
        BusProvider.getBus().register(this);
        binder = data;
        fileInteractor = new FileFolderManager();
        fileInteractor.init(data, this, this);
        binderInteractor = new BoardManager();
        binderId = data.getObjectId();
    }

    /**
     * Keeps the list reference as given. Case 125 of onSubscribeEvent later hands it to
     * copyFilesToBinder, which clears the field.
     */
    @Override
    public void setFilesToCopy(List<BinderFile> files) {
        pendingCopyFiles = files;
    }

    /**
     * Keeps the list reference as given. Case 126 of onSubscribeEvent later hands it to
     * moveFilesToBinder, which clears the field.
     */
    @Override
    public void setFilesToMove(List<BinderFile> files) {
        pendingMoveFiles = files;
    }

    /**
     * Both managers are released and nulled, so a second call skips them. Every other field is
     * then cleared, and the bus registration made in bindModel is undone last.
     */
    @Override
    public void destroy() {
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.release();
            binderInteractor = null;
        }

        currentFolder = null;
        binderId = null;
        subFolders.set(null);
        subFiles.set(null);
        pendingCopyFiles = null;
        pendingCopyPages = null;
        pendingMoveFiles = null;
        pendingMovePages = null;
        selectedFiles = null;
        selectedPages = null;
        selectedFolders = null;
        pageElements.set(null);
        BusProvider.getBus().unregister(this);

    }

    @Override
    public void createTodo(String title, AsyncCallbacks.Callback<Todo2> listener) {
        TodoManager2 todoInteractor = new TodoServiceImpl();
        todoInteractor.init(binderInteractor.getBinder(), null);
        todoInteractor.createTodo(title, null, listener);

    }

    @Override
    public void addTodoReferences(Todo2 todo, List<EntityBase> attachments) {
        BinderApi referenceInteractor = new TodoManager();
        referenceInteractor.subscribeTodo(todo, null);
        referenceInteractor.createReferences(attachments, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Shows progress until the binder loads; openFolder hides it. The listener is added before the
     * load starts so the success callback is in place when loading ends.
     */
    @Override
    public void attachView(FolderView view) {
        this.folderView = view;
        folderView.showProgress();
        // Only load success and member updates do anything here. On a first attach currentFolder
        // is still null, so a successful load opens the root level.
        binderInteractor.addBinderListener(new BinderController.BinderListener() {
            @Override
            public void onBinderLoadSuccess(boolean fromSocket) {
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadFailed(int code, String error) {
            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {
            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> updated) {
                // A member change matters only inside a signature folder, and only when the
                // current user's own record is among the updates. The return reloads once even if
                // several entries match.
                if (currentFolder != null && currentFolder.isSignFolder()) {
                    for (BinderMember member : updated) {
                        if (member.isMyself()) {
                            reloadFolder();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> deleted) {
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
            public void onBinderMemberTyping(BinderMember member, long time) {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
            }
        });
        // The member list load follows the binder load. Both pass a null callback, so results
        // arrive only through the listener above.
        binderInteractor.loadBinderById(binderId, null);
        binderInteractor.loadMemberList(null);
    }

    @Override
    public void detachView() {
        folderView = null;
    }

    /**
     * The new folder is created under currentFolder, or at the root when that is null, and is
     * opened on success. After destroy, fileInteractor is null, so nothing happens and no progress
     * shows.
     */
    @Override
    public void createFolder(String folderName) {
        if (fileInteractor != null) {
            if (folderView != null) {
                folderView.showProgress();
            }
            fileInteractor.createFolder(folderName, currentFolder, new AsyncCallbacks.Callback<Folder2>() {
                @Override
                public void onCompleted(Folder2 response) {
                    if (folderView != null) {
                        folderView.hideProgress();
                    }
                    openFolder(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (folderView != null) {
                        folderView.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Switches to a folder, with null meaning root. It points the view at the folder, subscribes
     * to its content and computes the root signature flags. It then shows whatever the holders
     * contain when the method reaches the end. Reopening the same folder is how reloadFolder and
     * the signature callbacks refresh the screen.
     */
    @Override
    public void openFolder(Folder2 folder) {
        // The previous folder is captured before reassignment because replaceFolder needs both the
        // old and the new value.
        Folder2 prevFolder = currentFolder;
        currentFolder = folder;
        if (folderView != null) {
            folderView.showFolder(currentFolder);
            folderView.replaceFolder(prevFolder, currentFolder);
        }

        // Clearing first keeps the previous folder's lists from being shown for the new one if the
        // new subscriptions have not reported yet.
        subFolders.set(null);
        subFiles.set(null);
        // A signature folder hides the normal content area and lists only signature files. Any
        // other folder, including root, shows sub-folders and files.
        if (folder != null && folder.isSignFolder()) {
            if (folderView != null) {
                folderView.setContentVisible(false);
                folderView.applyViewModeFor(folder);
            }
            fileInteractor.subscribeSignatureFiles(new AsyncCallbacks.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    List<BinderFile> signatures = new ArrayList<>();
                    for (SignatureFile signatureFile : response) {
                        // Signature files with status 10 are left out of this list. The same
                        // status also leaves hasSignFile unset in the root computation below.
                        if (signatureFile.getStatus() != 10) {
                            signatures.add(signatureFile);
                        }
                    }
                    subFiles.set(signatures);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            if (folderView != null) {
                folderView.setContentVisible(true);
                folderView.applyViewModeFor((Folder2) null);
            }
            // currentFolder may be null here, and then the root's sub-folders and files are
            // requested.
            fileInteractor.subscribeSubFolders(currentFolder, new AsyncCallbacks.Callback<List<Folder2>>() {
                @Override
                public void onCompleted(List<Folder2> response) {
                    subFolders.set(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
            fileInteractor.subscribeFiles(currentFolder, new AsyncCallbacks.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> response) {
                    subFiles.set(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
        // Reset on every open, so any folder other than root shows false, false and 0.
        hasSignFile = false;
        signRequired = false;
        latestSignatureTime = 0L;
        if (folder == null) {
            // Computes the root flags. latestSignatureTime is the largest updated time seen.
            // hasSignFile is set by any status other than 10. signRequired is set by
            // a status-20 file whose current signee is the current user. The loop stops at that
            // match, so later files are not counted. With times 5, 9, 7 and the match on the
            // second file, the result is 9 and the third file is never visited.
            fileInteractor.subscribeSignatureFiles(new AsyncCallbacks.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> response) {
                    if (response != null && !response.isEmpty()) {
                        for (SignatureFile signatureFile : response) {
                            if (signatureFile.getUpdatedTime() > latestSignatureTime) {
                                latestSignatureTime = signatureFile.getUpdatedTime();
                            }
                            if (signatureFile.getStatus() != 10) {
                                hasSignFile = true;
                            }
                            if (signatureFile.getStatus() == 20 && signatureFile.getPendingSignee() != null && signatureFile.getPendingSignee().getActor().isMyself()) {
                                signRequired = true;
                                break;
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                }
            });
        }
        // showContents gets the values the holders contain at this moment, which is null for any
        // list whose callback has not run yet.
        if (folderView != null) {
            folderView.hideProgress();
            if (currentFolder != null && currentFolder.isSignFolder()) {
                // An empty signature folder falls back to the root folder
                if (subFiles.get() == null || subFiles.get().isEmpty()) {
                    // Reopening with null goes to root, which is not a sign folder, so this
                    // recursion stops after one level.
                    openFolder(null);
                } else {
                    folderView.showContents(subFolders.get(), subFiles.get(), hasSignFile, signRequired, latestSignatureTime);
                }
            } else {
                folderView.showContents(subFolders.get(), subFiles.get(), hasSignFile, signRequired, latestSignatureTime);
            }
        }
    }

    /**
     * Uses a one-off manager with no listeners. The result is not shown to the view and failures
     * are only logged.
     */
    @Override
    public void deleteFolder(Folder2 folder) {
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFolder(folder, true, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteFolder(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * The first element's type picks the route. If it is a SignatureFile, only that first file is
     * deleted through the board manager, so a list of two signature files deletes one. Otherwise
     * the whole list goes to a fresh file manager.
     */
    @Override
    public void deleteFiles(List<BinderFile> binderFiles) {
        if (binderFiles != null && binderFiles.get(0) instanceof SignatureFile) {
            binderInteractor.deleteSignatureFile(binderFiles.get(0), new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            SignatureManager interactor = new FileFolderManager();
            interactor.init(binderInteractor.getBinder(), null, null);
            interactor.deleteFiles(binderFiles, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Does nothing at root, where currentFolder is null. Otherwise it opens the parent through
     * openFolder with all its re-subscription.
     */
    @Override
    public void openParentFolder() {
        if (currentFolder != null) {
            Folder2 folder = currentFolder.getParent();
            openFolder(folder);
        }
    }

    /**
     * Adds the file's own extension back to the typed name, so "report" with extension "pdf"
     * becomes "report.pdf". StringUtils.isEmpty treats a null extension as empty, and then the
     * name is used unchanged.
     */
    @Override
    public void renameFile(BinderFile binderFile, String name) {
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        String newName = name;
        if (!StringUtils.isEmpty(binderFile.getExtension())) {
            newName = name + "." + binderFile.getExtension();
        }
        interactor.renameFile(binderFile, newName, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void renameFolder(Folder2 folder, String name) {
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.renameFolder(folder, name, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFolder(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Select mode is left before the request starts, whatever the outcome. Failures are only
     * logged.
     */
    @Override
    public void mergeFiles(List<BinderFile> signatureFiles, String newName) {
        if (folderView != null) {
            folderView.exitSelectMode();
        }
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.mergeFiles(signatureFiles, newName, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "mergeFiles(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * On success the selection is replaced by this one folder, so a following type-3 email event
     * sends only it. The selection changes only when a view is attached at that moment.
     */
    @Override
    public void requestFolderLink(Folder2 folder) {
        if (folderView != null) {
            folderView.showProgress();
        }
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestFolderPublicViewUrl(folder, new StatusCallback() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (folderView != null) {
                    folderView.hideProgress();
                    selectedFolders.clear();
                    selectedFiles.clear();
                    selectedPages.clear();
                    selectedFolders.add(folder);
                    folderView.showShareLink(folder, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (folderView != null) {
                    folderView.hideProgress();
                    folderView.showLinkError(folder, code, message);
                }
            }
        });
    }

    /**
     * A signature file shares its converted PDF, which is kept in sharedResource for a type-2
     * email. That path shows no progress and leaves the selection as it was. Other files work like
     * requestFolderLink, with the file as the only selected item.
     */
    @Override
    public void requestFileLink(BinderFile binderFile) {
        if (binderFile instanceof SignatureFile) {
            sharedResource = ((SignatureFile) binderFile).getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(sharedResource, new StatusCallback() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (folderView != null) {
                        folderView.showShareLink(binderFile, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                }
            });
        } else {
            if (folderView != null) {
                folderView.showProgress();
            }
            SignatureManager interactor = new FileFolderManager();
            interactor.init(binderInteractor.getBinder(), null, null);
            interactor.requestFilePublicViewUrl(binderFile, new StatusCallback() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (folderView != null) {
                        folderView.hideProgress();
                        selectedFolders.clear();
                        selectedFiles.clear();
                        selectedPages.clear();
                        selectedFiles.add(binderFile);
                        folderView.showShareLink(binderFile, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                    if (folderView != null) {
                        folderView.hideProgress();
                        folderView.showLinkError(binderFile, code, message);
                    }
                }
            });
        }
    }

    /*
        * Share
         */

    @Override
    public void requestFilesLink(List<BinderFile> files) {
        // Passes the file list with no pages. On success the selection becomes exactly these
        // files, ready for a type-3 email.
        if (folderView != null) {
            folderView.showProgress();
        }
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(files, null, new StatusCallback() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (folderView != null) {
                    folderView.hideProgress();
                    selectedFolders.clear();
                    selectedFiles.clear();
                    selectedPages.clear();
                    selectedFiles.addAll(files);
                    folderView.showShareLink(files, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (folderView != null) {
                    folderView.hideProgress();
                    folderView.showLinkError(files, code, message);
                }
            }
        });
    }

    /**
     * Uses a fresh manager with no listeners. Failures are only logged, with the same tag text as
     * deleteFiles.
     */
    @Override
    public void deletePages(List<Page2> pages) {
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deletePages(pages, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Passes 90 to the manager and gives no callback, so neither the result nor an error reaches
     * this presenter.
     */
    @Override
    public void rotateFile(BinderFile signatureFile) {
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.rotateFile(signatureFile, 90L);
    }

    /**
     * Moves the given pages into a new file with the given name. Both outcomes are ignored.
     */
    @Override
    public void renamePages(List<Page2> binderFiles, String newFileName) {
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.movePagesToNewFile(binderFiles, newFileName, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
    }

    /**
     * Filters the caller's list in place, so the list must support removal and is changed for the
     * caller. Files whose parent is not the open folder are dropped. The view gets the remaining
     * list even if filtering leaves it empty.
     */
    @Override
    public void onFilesAdded(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BinderFile binderFile = iterator.next();
                if (!isFileInCurrentFolder(binderFile)) {
                    iterator.remove();
                }
            }

            if (folderView != null) {
                folderView.onFilesAdded(files);
            }
        }
    }

    @Override
    public void onPageOrderChanged() {
    }

    /**
     * Same in-place filter as onFilesAdded, before the view updates the remaining files.
     */
    @Override
    public void onFilesUpdated(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BinderFile binderFile = iterator.next();
                if (!isFileInCurrentFolder(binderFile)) {
                    iterator.remove();
                }
            }

            if (folderView != null) {
                folderView.onFilesUpdated(files);
            }
        }
    }

    /**
     * Unlike the add and update callbacks, deleted files are not filtered by folder. The view gets
     * the whole list.
     */
    @Override
    public void onFilesDeleted(List<BinderFile> binderFiles) {
        if (binderFiles != null && !binderFiles.isEmpty() && folderView != null) {
            folderView.removeFiles(binderFiles);
        }
    }

    /**
     * The folder must be non-null to match, so while root is open a file order change never
     * triggers a resort.
     */
    @Override
    public void onFileOrderChanged(Folder2 folder) {
        if (folder != null && folder.equals(currentFolder)) {
            if (folderView != null) {
                folderView.resortItems();
            }
        }
    }

    /**
     * Keeps only direct children of the open folder, filtering the caller's list in place.
     */
    @Override
    public void onFoldersAdded(List<Folder2> folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator<Folder2> iterator = folders.iterator();
            while (iterator.hasNext()) {
                Folder2 folder = iterator.next();
                if (!isChildOfCurrentFolder(folder)) {
                    iterator.remove();
                }
            }

            if (folderView != null) {
                folderView.addFolders(folders);
            }
        }
    }

    /**
     * Filters to direct children of the open folder in place, then passes the remaining folders to
     * the view's removeFolders.
     */
    @Override
    public void onFoldersUpdated(List<Folder2> folders) {
        if (folders != null && !folders.isEmpty()) {
            Iterator<Folder2> iterator = folders.iterator();
            while (iterator.hasNext()) {
                Folder2 folder = iterator.next();
                if (!isChildOfCurrentFolder(folder)) {
                    iterator.remove();
                }
            }

            if (folderView != null) {
                folderView.removeFolders(folders);
            }
        }
    }

    /**
     * If the open folder itself was deleted, the screen moves to its parent. Otherwise the view
     * gets the full unfiltered list. With deleted folders [A, current], the loop passes A, stops
     * at current and opens current's parent.
     */
    @Override
    public void onFoldersDeleted(List<Folder2> folders) {
        if (folders == null || folders.isEmpty()) {
            return;
        }

        boolean carryout = false;
        Iterator<Folder2> iterator = folders.iterator();
        while (iterator.hasNext()) {
            Folder2 folder = iterator.next();
            if (folder != null && folder.equals(currentFolder)) {
                carryout = true;
                break;
            }

            if (isChildOfCurrentFolder(folder)) {
            }
        }

        if (carryout) {
            if (currentFolder != null) {
                openFolder(currentFolder.getParent());
            }
        } else if (folderView != null) {
            folderView.updateFolders(folders);
        }
    }

    @Override
    public void onPagesAdded(List<Page2> list) {

    }

    /**
     * Turns pages into their files, skipping null pages and pages without a file, then reuses the
     * folder filter in onFilesUpdated. Two pages of one file add that file twice.
     */
    @Override
    public void onPagesUpdated(List<Page2> pages) {
        if (pages != null && !pages.isEmpty()) {
            List<BinderFile> binderFiles = new ArrayList<>();
            for (Page2 page : pages) {
                if (page != null) {
                    BinderFile file = page.getFile();
                    if (file != null) {
                        binderFiles.add(file);
                    }
                }
            }
            onFilesUpdated(binderFiles);
        }
    }

    /**
     * Passes the deleted pages to the view's showPages without any folder filter.
     */
    @Override
    public void onPagesDeleted(List<Page2> pages) {
        if (folderView != null) {
            folderView.showPages(pages);
        }
    }

    /**
     * The identity test covers both values being null, so while root is open a folder with a null
     * parent counts as a child. Otherwise equals decides, as in
     * A.getParent().equals(currentFolder).
     */
    private boolean isChildOfCurrentFolder(Folder2 folder) {
        boolean is = false;

        if (folder == null) {
            is = false;
        } else {
            Folder2 parentFolder = folder.getParent();
            if (currentFolder == parentFolder || (parentFolder != null && parentFolder.equals(currentFolder))) {
                is = true;
            }
        }

        return is;
    }

    /**
     * Same rule as isChildOfCurrentFolder, applied to a file's parent. A null file is never in the
     * current folder.
     */
    private boolean isFileInCurrentFolder(BinderFile binderFile) {
        boolean is = false;

        if (binderFile == null) {
            is = false;
        } else {
            Folder2 folder = binderFile.getParent();
            if (currentFolder == folder || (folder != null && folder.equals(currentFolder))) {
                is = true;
            }
        }

        return is;
    }

    /**
     * Dispatches bus requests by id. The copy and move cases all take the destination binder from
     * the event source and the destination folder from a parcelled BinderFolderVO. Case 112 emails
     * share links.
     */
    @Subscribe
    public void onSubscribeEvent(TaggedRequest subscription) {
        switch (subscription.getId()) {
            case 120: {
                Bundle args = subscription.getArguments();
                // The import menu closed: only requests whose REQUEST_FROM is "FILES" close the
                // add panel.
                if (args != null && "FILES".equals(args.getString("REQUEST_FROM")) && folderView != null) {
                    folderView.closeAddPanel();
                }
                break;
            }
            // Unpacks the destination and copies the pending files. A missing BinderFolderVO
            // leaves the folder null. The bundle itself is read without a null check.
            case 125: {
                Bundle bundle = subscription.getArguments();
                BinderFolderVO folderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                Folder2 folder = null;
                if (folderVO != null) {
                    folder = folderVO.toBinderFolder();
                }
                Userboard destBinder = (Userboard) subscription.getSource();
                copyFilesToBinder(destBinder, folder);
                break;
            }
            // Same unpacking as case 125, then moves the pending files.
            case 126: {
                Bundle bundle = subscription.getArguments();
                BinderFolderVO folderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                Folder2 folder = null;
                if (folderVO != null) {
                    folder = folderVO.toBinderFolder();
                }
                Userboard destBinder = (Userboard) subscription.getSource();
                moveFilesToBinder(destBinder, folder);
                break;
            }
            // Same unpacking as case 125, then moves the pending pages.
            case 133: {
                Bundle bundle = subscription.getArguments();
                BinderFolderVO folderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                Folder2 folder = null;
                if (folderVO != null) {
                    folder = folderVO.toBinderFolder();
                }
                Userboard destBinder = (Userboard) subscription.getSource();
                movePagesToBinder(destBinder, folder);
                break;
            }
            // Same unpacking as case 125, then copies the pending pages.
            case 134: {
                Bundle bundle = subscription.getArguments();
                BinderFolderVO folderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                Folder2 folder = null;
                if (folderVO != null) {
                    folder = folderVO.toBinderFolder();
                }
                Userboard destBinder = (Userboard) subscription.getSource();
                copyPagesToBinder(destBinder, folder);
                break;
            }
            // Collects one email per invitee from the event source. A null source gives an empty
            // recipient list, and the request is still made for types 2 and 3.
            case 112: {
                Bundle bundle = subscription.getArguments();
                int type = bundle.getInt("email_public_link_type");
                List<SortableItem<?>> latestInviteeList = (List<SortableItem<?>>) subscription.getSource();
                List<String> listToAdd = new ArrayList<>();
                if (latestInviteeList != null) {
                    for (SortableItem<?> invite : latestInviteeList) {
                        listToAdd.add(invite.getEmail());
                    }
                }
                if (folderView != null) {
                    folderView.exitSelectMode();
                }
                // Type 3 sends the current selection. Type 2 sends sharedResource only if one is
                // set. Any other type sends nothing after exitSelectMode().
                if (type == 3) {
                    SignatureManager interactor = new FileFolderManager();
                    // Uses the binder given to bindModel, not the board manager's binder as the
                    // other one-off managers do.
                    interactor.init(binder, null, null);
                    interactor.emailPublicViewUrl(selectedFolders, selectedFiles, selectedPages, listToAdd, null, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                } else if (type == 2 && sharedResource != null) {
                    // sharedResource is cleared on both outcomes, so a later type-2 event sends
                    // nothing until another signature file link is requested.
                    binderInteractor.emailPublicViewUrl(sharedResource, listToAdd, null, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            sharedResource = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                            sharedResource = null;
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * A null destination or no pending files clears the field and returns without showing
     * progress. Otherwise the pending list is cleared in both callbacks, so a repeated event
     * without a new setFilesToCopy call does nothing.
     */
    private void copyFilesToBinder(final Userboard binder, final Folder2 folder) {
        if (binder == null || pendingCopyFiles == null) {
            pendingCopyFiles = null;
            return;
        }

        showProgress();

        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.copyFiles(pendingCopyFiles, binder, folder, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                pendingCopyFiles = null;
                hideProgress();
                if (folderView != null) {
                    folderView.onCopySucceeded(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pendingCopyFiles = null;
                hideProgress();
                if (folderView != null) {
                    folderView.onCopyFailed();
                }
                Log.e(TAG, "Error when copyFiles: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Like copyFilesToBinder but for pages, passing true and false as the manager's extra flags.
     * It calls hideProgress on completion without a showProgress call here.
     */
    private void copyPagesToBinder(final Userboard binder, final Folder2 folder) {
        if (binder == null || pendingCopyPages == null) {
            pendingCopyPages = null;
            return;
        }

        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.copyPages(pendingCopyPages, binder, folder, true, false, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (folderView != null) {
                    folderView.onCopySucceeded(binder);
                }
                hideProgress();
                pendingCopyPages = null;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "copyPages errorCode = {}, message = {}", errorCode, errorMessage);
                if (folderView != null) {
                    folderView.onCopyFailed();
                }
                hideProgress();
                pendingCopyPages = null;
            }
        });
    }

    /**
     * Leaves select mode before the move starts. moveFiles takes the folder before the binder, the
     * reverse of the argument order in copyFiles.
     */
    private void moveFilesToBinder(final Userboard binder, final Folder2 folder) {
        if (binder == null || pendingMoveFiles == null) {
            pendingMoveFiles = null;
            return;
        }

        if (folderView != null) {
            folderView.exitSelectMode();
        }
        showProgress();

        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.moveFiles(pendingMoveFiles, folder, binder, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                pendingMoveFiles = null;
                hideProgress();
                if (folderView != null) {
                    folderView.onMoveSucceeded();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pendingMoveFiles = null;
                hideProgress();
                if (folderView != null) {
                    folderView.onMoveFailed();
                }
                Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Also returns early when the board manager is gone. The new file takes the name of the first
     * pending page's file, so the list must be non-empty and its first page must have a file.
     */
    private void movePagesToBinder(final Userboard binder, final Folder2 folder) {
        if (binder == null || pendingMovePages == null || binderInteractor == null) {
            pendingMovePages = null;
            return;
        }

        if (folderView != null) {
            folderView.exitSelectMode();
        }
        String newFileName = (pendingMovePages.get(0)).getFile().getName();

        showProgress();

        SignatureManager interactor = new FileFolderManager();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.movePages(pendingMovePages, folder, binder, true, false, newFileName, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                pendingMovePages = null;
                hideProgress();
                if (folderView != null) {
                    folderView.onMoveSucceeded();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                pendingMovePages = null;
                hideProgress();
                if (folderView != null) {
                    folderView.onMoveFailed();
                }
                Log.e(TAG, "Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    /**
     * Starts an element load for the page and returns what the holder contains when loadEntities
     * returns. That is this load's result only if its callback has already run; otherwise it is an
     * earlier call's result or null.
     */
    @Override
    public List<Element> getPages(Page2 page) {
        BinderItemApi pageElementInteractor = new PageElementManager();
        pageElementInteractor.setListener(page, null);
        pageElementInteractor.loadEntities(new AsyncCallbacks.Callback<List<Element>>() {
            @Override
            public void onCompleted(List<Element> response) {
                pageElements.set(response);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });

        return pageElements.get();
    }

    /**
     * The local file name comes from the resource name. The URL joins the domain, "/board/",
     * binderId and name with no separator between binderId and name: domain D, binder B and name N
     * give "D/board/BN" plus the token tail. Nothing happens for a null resource or after destroy.
     */
    @Override
    public void downloadResource(final String name, final Resource resource) {
        if (resource != null) {
            final String subPath = resource.getName();
            if (binderInteractor != null) {
                showProgress();
                binderInteractor.fetchPublicViewUrl(resource, new StatusCallback() {
                    @Override
                    public void onResult(String viewUrl, String pictureUrl, String returnedDownloadUrl) {
                        Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, returnedDownloadUrl);
                        String downloadUrl = BinderAppDelegate.getInstance().getDomainUrl() + "/board/" + binderId + name;
                        // Keeps the tail of the returned URL from its last "&t=". For
                        // "...?x=1&t=abc" the parameter is "&t=abc". If "&t=" is absent,
                        // no parameter is appended.
                        int tokenIndex = returnedDownloadUrl.lastIndexOf("&t=");
                        String parameter = tokenIndex >= 0 ? returnedDownloadUrl.substring(tokenIndex) : "";
                        downloadUrl += parameter;
                        if (folderView != null) {
                            folderView.startDownload(downloadUrl, subPath);
                        }
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                        if (folderView != null) {
                            folderView.showMessage(errorCode, errorMessage);
                        }
                        hideProgress();
                    }
                });
            }
        }
    }

    /**
     * Builds a local file name from the first page. It uses the file name, or else the page
     * sequence, and page type 70 adds ".mp4". When not original, the name is cut at the first dot
     * and ".pdf" is added. "scan.v2.jpg" gives "scan.pdf", and sequence 3 of type 70 gives
     * "3.mp4", or "3.pdf" when not original.
     */
    @Override
    public void downloadPages(final String name, final List<Page2> pages, boolean original) {
        if (pages != null && !pages.isEmpty()) {

            Page2 page = pages.get(0);
            BinderFile binderFile = page.getFile();
            String subpath = null;
            if (binderFile != null) {
                subpath = binderFile.getName();
            }
            if (TextUtils.isEmpty(subpath)) {
                subpath = String.valueOf(page.getSequence());
            }
            if (page.getPageType() == 70) {
                subpath += ".mp4";
            }
            if (!original) {
                if (subpath.contains(".")) {
                    subpath = subpath.substring(0, subpath.indexOf("."));
                }
                subpath += ".pdf";
            }

            final String subPath = subpath;
            if (folderView != null) {
                folderView.showProgress();
            }
            SignatureManager interactor = new FileFolderManager();
            interactor.init(binderInteractor.getBinder(), null, null);
            // Requests the link for the pages only, with a null file list.
            interactor.requestPublicViewUrl(null, pages, new StatusCallback() {
                @Override
                public void onResult(String viewUrl, String pictureUrl, String returnedDownloadUrl) {
                    Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, returnedDownloadUrl);
                    String downloadUrl = BinderAppDelegate.getInstance().getDomainUrl() + "/board/" + binderId + name;
                    // Same "&t=" tail extraction as in downloadResource, added to the same URL
                    // form.
                    int tokenIndex = returnedDownloadUrl.lastIndexOf("&t=");
                    String parameter = tokenIndex >= 0 ? returnedDownloadUrl.substring(tokenIndex) : "";
                    downloadUrl += parameter;
                    if (folderView != null) {
                        folderView.hideProgress();
                        folderView.startDownload(downloadUrl, subPath);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                    if (folderView != null) {
                        folderView.hideProgress();
                        folderView.showMessage(errorCode, errorMessage);
                    }
                }
            });
        }
    }

    /**
     * Both handlers can run for one link, and the result is true if at least one of them received
     * it. Only the view and download URLs are passed on; the picture URL is not used.
     */
    @Override
    public boolean delegateShareLink(String viewUrl, String pictureUrl, String downloadUrl) {
        boolean result = false;
        PairCallback callback = MeetUiSettings.getShareResourceCallback();
        if (callback != null) {
            callback.onPairTextCallback(viewUrl, downloadUrl);
            result = true;
        }
        ChatSessionImpl chatSessionImpl = ChatClientImpl.getInstance().getChatSession();
        if (chatSessionImpl != null && chatSessionImpl.getShareActionListener() != null) {
            ChatSession.ShareData shareData = new ChatSession.ShareData(viewUrl, downloadUrl);
            chatSessionImpl.getShareActionListener().onAction(null, shareData);
            result = true;
        }

        return result;
    }

    /**
     * Only the share-resource callback is asked. It returns false when none is configured.
     */
    @Override
    public boolean delegateLinkError(int code, String data) {
        boolean result = false;
        PairCallback callback = MeetUiSettings.getShareResourceCallback();
        if (callback != null) {
            callback.onPairCodeCallback(code, data);
            result = true;
        }

        return result;
    }

    /**
     * False before bindModel. Otherwise the binder's access type must be at least 200.
     */
    @Override
    public boolean isEditable() {
        return binder != null && binder.getAccessType() >= 200;
    }

    /**
     * Does nothing after destroy because fileInteractor is null then. Both outcomes are only
     * logged.
     */
    @Override
    public void cancelUpload(BinderFile binderFile) {
        if (fileInteractor != null) {
            fileInteractor.cancelUploadFile(binderFile, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(TAG, "cancelUploadingFile(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    /**
     * Reopening re-subscribes and shows the current folder's content again, with the root flags
     * recomputed when it is root.
     */
    @Override
    public void reloadFolder() {
        openFolder(currentFolder);
    }

    /**
     * Only root and sign folders show signature data, root through its flags and sign folders
     * through their list, so only those reopen.
     */
    @Override
    public void onSignatureFilesAdded(List<SignatureFile> added) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> updated) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    /**
     * Menus for the deleted files are closed whatever folder is open, after any reopen.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> deleted) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }

        if (folderView != null) {
            folderView.closeMenuForFiles(deleted);
        }
    }

    /*
        * SignatureFile Actions
         */
    @Override
    public void declineSignature(final SignatureFile signatureFile, final String name) {
        // Progress stays up until the board manager answers. Error 400 with exactly the message
        // "item object not found" shows the file-deleted message. Any other error shows the
        // generic one, and success only hides progress.
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, name);
        showProgress();
        binderInteractor.declineSignatureFile(signatureFile, name, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                if (folderView != null) {
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        folderView.showFileDeletedMessage();
                    } else {
                        folderView.showGenericError();
                    }
                }
            }
        });
    }
}
