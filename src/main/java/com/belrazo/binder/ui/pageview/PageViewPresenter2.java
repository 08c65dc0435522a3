package com.belrazo.binder.ui.pageview;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.PairCallback;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Element;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureElement;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Signee;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderItemApi;
import com.belrazo.binder.model.service.BinderSignatureApi;
import com.belrazo.binder.model.service.BinderSignatureApiImpl;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.PageElementManager;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.service.StatusCallback;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.annotation.model.AnnotationSettings;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.files.PageListSource;
import com.belrazo.binder.ui.page.file.PageFileUtils;
import com.belrazo.binder.ui.util.PageUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.sdk.chat.ChatSession;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.impl.ChatSessionImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;
/**
 * bindModel passes this object to both setBinder and init, so the SignatureManager listener
 * methods at the end of the class are how those interactors report signature-file and file or page
 * changes back to the presenter.
 */
public class PageViewPresenter2 implements SignatureManager.BinderListener, SignatureManager.FolderSubscriptionListener,
        PageListSource, PageViewPresenter {
    private static final String TAG = PageViewPresenter2.class.getSimpleName();

    /**
     * Set by bindModel. Per-call FileFolderManager instances are initialised with it, download
     * links embed its object id, and canEdit reads its open-access flag.
     */
    private Binder2 binder;
    /**
     * Cached from the binder in bindModel so that attachView can load the binder by id without
     * touching the entity.
     */
    private String binderId;
    private BinderSignatureApi binderInteractor;
    /**
     * Long-lived BoardManager created in bindModel. It fetches public URLs for signature files and
     * resources and carries every signature-file request: create, finalize, submit, delete and
     * reorder signees. downloadPages reads its binder, and downloadResource returns early when it
     * is null.
     */
    private BinderController publicUrlInteractor;
    /**
     * Created and subscribed to signature files in bindModel with this presenter as listener;
     * apart from that, only destroy touches it.
     */
    private SignatureManager fileInteractor;
    private PageViewView pageView;
    /**
     * File of the current signing session, or null when there is none. The createSignFile
     * callback, reloadPages and setSignature assign it; getSignees, the element navigation methods
     * and the completeness checks return early or return null while it is unset.
     */
    private SignatureFile signatureFile;
    /**
     * Non-null only while a deletion started by deleteBinderFile is in flight;
     * onSignatureFilesDeleted compares against it.
     */
    private SignatureFile deletingSignatureFile;
    /**
     * Special-type elements assigned to me, in the order the page loads of setSignature deliver
     * them. It stays null until setSignature runs once; after that the same list is cleared and
     * refilled.
     */
    private List<SignatureElement> annotatedElements;
    /**
     * Maps each element in annotatedElements to the page it was loaded from, so that findPage can
     * tell the view which page to open. Lookups rely on the equals and hashCode of
     * SignatureElement.
     */
    private Map<SignatureElement, Page2> elementPages;
    /**
     * Holds the element list most recently delivered to the callback in getPages; destroy resets
     * it to null.
     */
    private AtomicReference<List<Element>> pageElementsRef = new AtomicReference<>();
    /**
     * Resource whose public link was last fetched by shareBinderFile. Bus event 112 with type 2
     * emails that link and clears the field on either outcome, so each shared resource is emailed
     * at most once.
     */
    private Resource pendingResource = null;
    /**
     * Page of the last successful requestPageViewUrl. Bus event 112 with type 1 emails its link
     * and clears the field on either outcome.
     */
    private List<Page2> linkPages = null;
    /**
     * Last value passed to startSignWithAnnotation; createSignFile forwards it when the signature
     * file is created.
     */
    private boolean withAnnotation;
    /**
     * Scratch flag for sign stage 4 in areRequiredElementsDone: reset to false at the start of
     * each check and set to true by a page-load callback that meets a special-type element.
     */
    private boolean elementFound = false;
    /**
     * Companion scratch flag for sign stage 4: reset to true at the start of each check and only
     * ever lowered to false by a callback that finds an unsigned element outside the one in edit.
     */
    private boolean allElementsSigned = false;
    /**
     * True from the submitSignatureFile call in confirmSign until either of its callbacks runs;
     * onSignatureFilesUpdated reads it during sign stage 2.
     */
    private boolean submitting = false;

    /**
     * Must run before any other method, since every interactor and binderId are created here and
     * attachView dereferences publicUrlInteractor straight away. The bus registration makes
     * onSubscribeEvent live from this point on.
     */
    @Override
    public void bindModel(Binder2 data) {
        this.binder = data;
        binderInteractor = new BinderSignatureApiImpl();
        binderInteractor.setBinder(binder, this);
        publicUrlInteractor = new BoardManager();
        fileInteractor = new FileFolderManager();
        fileInteractor.init(binder, null, this);
        // No callback is passed here, so the listener given to init on the line above is the only
        // link from this subscription back to the presenter.
        fileInteractor.subscribeSignatureFiles(null);
        binderId = binder.getObjectId();
        // Register to receive messages.
        BusProvider.getBus().register(this);
    }

    /**
     * Releases each long-lived interactor only if it is still set and then nulls it, clears the
     * pending share state so that a late event 112 sends nothing, and unregisters from the bus.
     * Methods that use publicUrlInteractor without a null check, such as attachView,
     * createSignFile or confirmSign, must not be called afterwards.
     */
    @Override
    public void destroy() {
        if (binderInteractor != null) {
            binderInteractor.unsubscribe();
            binderInteractor = null;
        }
        if (publicUrlInteractor != null) {
            publicUrlInteractor.release();
            publicUrlInteractor = null;
        }
        if (fileInteractor != null) {
            fileInteractor.cleanup();
            fileInteractor = null;
        }
        pendingResource = null;
        linkPages = null;
        // With the reference cleared, getPages returns null until another element load completes.
        pageElementsRef.set(null);
        // Pairs with the registration in bindModel; after it, bus events no longer reach
        // onSubscribeEvent.
        BusProvider.getBus().unregister(this);
    }

    /**
     * Requires bindModel to have run. The binder listener is set to null and the binder is
     * reloaded by the id cached in bindModel.
     */
    @Override
    public void attachView(PageViewView view) {
        pageView = view;
        publicUrlInteractor.addBinderListener(null);
        publicUrlInteractor.loadBinderById(binderId, null);
    }

    /**
     * Only the view reference is dropped. Requests already in flight keep running; their callbacks
     * skip the view updates because of the null checks, while field updates such as linkPages or
     * signatureFile still happen.
     */
    @Override
    public void detachView() {
        pageView = null;
    }

    /**
     * Fetches public view, picture and download URLs for one page and shows them in a page dialog.
     * On success the page is kept in linkPages so that a later event 112 of type 1 can email the
     * link; a failure shows the error and leaves linkPages as it was.
     */
    @Override
    public void requestPageViewUrl(final Page2 page) {
        if (pageView != null) {
            pageView.showProgress();
        }
        List<BinderFile> files = null;
        List<Page2> pages = null;
        // Exactly one of files and pages is non-null: an animated GIF page is shared through the
        // file it belongs to, any other page as itself.
        if (page.isAnimatedGif()) {
            files = Arrays.asList(page.getFile());
        } else {
            pages = Arrays.asList(page);
        }
        // A fresh FileFolderManager with no listener serves this single request, so it does not
        // disturb the subscription held by fileInteractor.
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binder, null, null);
        interactor.requestPublicViewUrl(files, pages, new StatusCallback() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                if (pageView != null) {
                    pageView.hideProgress();
                    pageView.showPageDialog(page, viewUrl, pictureUrl, downloadUrl);
                }
                // Set even when the view has detached, so a later email request still finds the
                // page.
                linkPages = Arrays.asList(page);
            }

            @Override
            public void onError(int code, String message) {
                if (pageView != null) {
                    pageView.hideProgress();
                    pageView.showMessage(code, message);
                }
            }
        });
    }

    /**
     * Fetches public URLs for a file and shows them in a file dialog. A SignatureFile is shared
     * through its converted PDF using the long-lived publicUrlInteractor, and a failure only hides
     * progress and logs. Any other file is shared through its original resource using a throwaway
     * BoardManager, and a failure shows a warning. Either way the shared resource ends up in
     * pendingResource for a later email.
     */
    @Override
    public void shareBinderFile(final BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        if (pageView != null) {
            pageView.showProgress();
        }

        if (file instanceof SignatureFile) {
            // Set before the request, so on this path pendingResource holds the PDF even when
            // fetching its URL fails; the other path sets it only on success.
            pendingResource = ((SignatureFile) file).getConvertedPdf();
            publicUrlInteractor.fetchPublicViewUrl(pendingResource, new StatusCallback() {
                @Override
                public void onResult(String s, String s2, String s3) {
                    if (pageView != null) {
                        pageView.hideProgress();
                        pageView.showBinderFileDialog(file, s, s2, s3);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (pageView != null) {
                        pageView.hideProgress();
                    }
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                }
            });
        } else {
            // A non-signature file without an original resource ends the call here, with only a
            // log entry.
            final Resource res = file.getOriginalResource();
            if (res == null) {
                Log.w(TAG, "No original resource found!");
                return;
            }

            // This per-call BoardManager loads the binder by id before fetching the URL, the same
            // sequence attachView runs for publicUrlInteractor.
            final BinderController interactor = new BoardManager();
            interactor.addBinderListener(null);
            interactor.loadBinderById(binder.getObjectId(), null);
            interactor.fetchPublicViewUrl(res, new StatusCallback() {
                @Override
                public void onResult(String s, String s2, String s3) {
                    // release() runs on both outcomes for this per-call interactor, the same
                    // teardown destroy() applies to publicUrlInteractor.
                    interactor.release();
                    if (pageView != null) {
                        pageView.hideProgress();
                        pageView.showBinderFileDialog(file, s, s2, s3);
                    }
                    pendingResource = res;
                }

                @Override
                public void onError(int code, String message) {
                    interactor.release();
                    if (pageView != null) {
                        pageView.hideProgress();
                        pageView.showWarning(code, message);
                    }
                }
            });
        }
    }

    /**
     * Null pages and pages that PageUtils.canRotate rejects are logged and ignored.
     */
    @Override
    public void requestRotatePage(Page2 page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        if (!PageUtils.canRotate(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }
        // A rotatable page with elements is handed to the view. One without elements goes straight
        // to rotatePage.
        if (page.getElementsCount() > 0) {
            if (pageView != null) {
                pageView.confirmRotatePage(page);
            }
        } else {
            rotatePage(page);
        }
    }

    /**
     * Turns the page by a fixed 90 through a PageElementManager bound to it, so each call adds one
     * quarter turn to the current orientation. Both outcomes are only logged; the view is not
     * told, so any visible change has to come from elsewhere.
     */
    @Override
    public void rotatePage(Page2 page) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        interactor.rotate(90L, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * The new name is passed unchanged, with no check for null or empty. On success the view
     * refreshes the page title; a failure is only logged.
     */
    @Override
    public void renamePage(Page2 page, String name) {
        if (page == null) {
            Log.w(TAG, "<page> cannot be null!");
            return;
        }
        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        interactor.rename(name, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "rename(), success!");
                if (pageView != null) {
                    pageView.refreshPageTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "rename(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Renames through a per-call FileFolderManager and refreshes the title on success; errors are
     * only logged.
     */
    @Override
    public void renameBinderFile(final BinderFile file, String name) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        // The file's current extension is appended to the new name, so the name is expected
        // without it. Example: name "report" with extension "pdf" gives "report.pdf", and
        // "report.pdf" would give "report.pdf.pdf". StringUtils.isEmpty counts a null extension as
        // empty, so such a file keeps the name as given.
        final String fileName = !StringUtils.isEmpty(file.getExtension()) ? name + "." + file.getExtension() : name;
        SignatureManager interactor = new FileFolderManager();
        interactor.init(binder, null, null);
        interactor.renameFile(file, fileName, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "renameFile(), success!");
                if (pageView != null) {
                    pageView.refreshPageTitle();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Signature files are deleted through publicUrlInteractor, and the view hears of it through
     * onSignatureFileDeleted. Any other file goes through FileFolderManager.deleteFiles, where
     * both outcomes are only logged and the view is not told.
     */
    @Override
    public void deleteBinderFile(final BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        if (file instanceof SignatureFile) {
            // Remembered so that onSignatureFilesDeleted can ignore this deletion. It is
            // cleared when the request finishes.
            deletingSignatureFile = (SignatureFile)file;
            publicUrlInteractor.deleteSignatureFile(file, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    // Cleared on both outcomes so that later deletions of the same file reported
                    // by the server are no longer ignored.
                    deletingSignatureFile = null;
                    if (pageView != null) {
                        pageView.onSignatureFileDeleted();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    deletingSignatureFile = null;
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        } else {
            SignatureManager interactor = new FileFolderManager();
            interactor.init(binder, null, null);
            interactor.deleteFiles(Arrays.asList(file), new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.e(TAG, "deleteFile(), success!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void createFileTodo(String title, final BinderFile file) {
        binderInteractor.createTodo(title, new AsyncCallbacks.Callback<Todo2>() {
            @Override
            public void onCompleted(final Todo2 todo) {
                if (todo != null) {
                    final BinderApi interactor = new TodoManager();
                    interactor.subscribeTodo(todo, null);
                    List<EntityBase> items = new ArrayList<>();
                    items.add(file);
                    interactor.createReferences(items, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "addTodoItems(), errorCode={}, message={}", errorCode, message);
                            if (pageView != null) {
                                pageView.onTodoCreateFailed(errorCode, message);
                            }
                        }
                    });
                }
                if (pageView != null) {
                    pageView.onTodoCreated();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, message);
                if (pageView != null) {
                    pageView.onTodoCreateFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Same two-step flow as createFileTodo with the page as the reference, but silent: the view
     * receives no callback, and reference errors are dropped without a log.
     */
    @Override
    public void createPageTodo(String title, final Page2 page) {
        binderInteractor.createTodo(title, new AsyncCallbacks.Callback<Todo2>() {
            @Override
            public void onCompleted(final Todo2 todo) {
                if (todo != null) {
                    final BinderApi interactor = new TodoManager();
                    interactor.subscribeTodo(todo, null);
                    List<EntityBase> items = new ArrayList<>();
                    items.add(page);
                    interactor.createReferences(items, new AsyncCallbacks.Callback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                        }
                    });
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * The flag is forwarded unchanged to the binder interactor; both outcomes are only logged, the
     * error at info level.
     */
    @Override
    public void setLocalMode(boolean isLoading) {
        binderInteractor.setLocalMode(isLoading, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Downloads a page's vector content to a local file, reads it as text and hands it to the
     * view. Null pages, pages without an original resource name, and names ending in ".eml" or
     * ".html" are skipped before progress is shown.
     */
    @Override
    public void downloadVectorPage(final Page2 page) {
        if (page == null) {
            return;
        }
        String name = page.getOriginalResourceName();
        // endsWith is case-sensitive, so a name such as "MAIL.EML" is not skipped.
        if (name == null || name.endsWith(".eml") || name.endsWith(".html")) {
            return;
        }
        if (pageView != null) {
            pageView.showProgress();
        }
        page.downloadVector(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
            }

            @Override
            public void onPropertyLoaded(String requestId, String path) {
                Log.i(TAG, "downloadVectorPath(), result={}", path);
                if (pageView != null) {
                    pageView.hideProgress();
                    // The file is read only while a view is attached, after progress is hidden; a
                    // null result from readWebContent means nothing is shown.
                    String data = readWebContent(path);
                    if (data != null) {
                        pageView.onVectorDownloaded(page, data);
                    }
                }
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}",
                        errorCode, errorMessage);
                if (pageView != null) {
                    pageView.hideProgress();
                }
            }
        });
    }

    /**
     * With setLock true, requests the editor lock and opens the web-note editor with the given
     * title once it is granted, or shows the locked-note dialog on failure. With setLock false,
     * releases the lock and only logs the outcome; the title is used only on the lock path.
     */
    @Override
    public void lockWebEditor(final Page2 page, final String title, boolean setLock) {
        if (page == null) {
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }
        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        if (setLock) {
            interactor.requestEditorLock(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "requestPageEditor(), completed!");
                    if (pageView != null) {
                        pageView.openWebNoteEditor(page, title);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, message);
                    if (pageView != null) {
                        pageView.showNoteLockedDialog(errorCode, message);
                    }
                }
            });
        } else {
            interactor.removeEditorLock(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Null pages and null or empty URLs are rejected up front; the URL goes to updateVector with
     * the flag true, and both outcomes are only logged.
     */
    @Override
    public void updateWebNote(Page2 page, String url) {
        if (page == null || StringUtils.isEmpty(url)) {
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }
        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        interactor.updateVector(url, true, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, message);
            }
        });
    }

    /**
     * Bus handler that dispatches on the request id; ids without a case are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        Bundle bundle;
        int type;
        String url;
        List<SortableItem<?>> emailList;
        List<String> emails;
        switch (event.getId()) {
            // Emails a previously fetched public link to the chosen recipients. Type 2 sends the
            // link of pendingResource and type 1 the link of linkPages; either is cleared once the
            // request finishes, and nothing is sent when the matching field is null. Other type
            // values do nothing. Unlike addPageToBinder, this case assumes the arguments bundle is
            // present.
            case 112: {
                bundle = event.getArguments();
                type = bundle.getInt("email_public_link_type");
                // Unchecked cast: the event source must be a list of SortableItem or null, where
                // null gives an empty recipient list.
                emailList = (List<SortableItem<?>>) event.getSource();
                url = bundle.getString("email_public_link_url");
                emails = new ArrayList<>();
                if (emailList != null) {
                    for (SortableItem<?> item : emailList) {
                        // One address per item, taken from getEmail, with no filtering of null or
                        // duplicate values.
                        emails.add(item.getEmail());
                    }
                }
                if (type == 2) {
                    if (pendingResource != null) {
                        final BinderController interactor = new BoardManager();
                        interactor.addBinderListener(null);
                        interactor.emailPublicViewUrl(pendingResource, emails, null, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                pendingResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                pendingResource = null;
                            }
                        });
                    }
                } else if (type == 1) {
                    if (linkPages != null) {
                        SignatureManager interactor = new FileFolderManager();
                        interactor.init(binder, null, null);
                        interactor.emailPublicViewUrl(null, null, linkPages, emails, null, new AsyncCallbacks.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                linkPages = null;
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, message);
                                linkPages = null;
                            }
                        });
                    }
                }
            } break;
            // Copies a page into another binder; see addPageToBinder.
            case 118:
                addPageToBinder(event);
                break;
            // Copies a file into another binder; see addFileToBinder.
            case 124:
                addFileToBinder(event);
                break;
            // Shows the entity carried in the event tag; see showEntity.
            case 141:
                showEntity(event);
                break;
            // The source is a Contact chosen as assignee, and it is always stored in
            // AnnotationSettings. If a view is attached and no signature file exists yet, one is
            // created for the view's current entity with signNow false and this contact as signee.
            // Otherwise the contact is added as a signee of the existing file, and the view is
            // told the assignee changed.
            case 163:
                Contact userObject = (Contact)event.getSource();
                AnnotationSettings.getInstance().setAssignee(userObject);
                if (pageView != null) {
                    if (signatureFile == null) {
                        createSignFile(pageView.getCurrentEntity(), false, userObject);
                    } else {
                        if (pageView != null) {
                            pageView.showProgress();
                        }
                        final Contact assignee = userObject;
                        BinderItemApi pageProfileInteractor = new PageElementManager();
                        // Signees are created against the first page of the signature file.
                        pageProfileInteractor.setListener(signatureFile.getFirstPage(), null);
                        pageProfileInteractor.getOrCreateSignee(assignee, new AsyncCallbacks.Callback<Signee>() {
                            @Override
                            public void onCompleted(Signee response) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (pageView != null) {
                                    pageView.hideProgress();
                                    pageView.onAssigneeChanged();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}",
                                        errorCode, message);
                                if (pageView != null) {
                                    pageView.hideProgress();
                                    pageView.showError(message);
                                }
                            }
                        });
                    }
                }
                break;
            // Asks the view to hide its comments.
            case 168:
                if (pageView != null) {
                    pageView.hideComments();
                }
                break;
            // The source is the page to show; the cast fails for any other type.
            case 169:
                Page2 page = (Page2)event.getSource();
                if (pageView != null) {
                    pageView.moveToPage(page);
                }
                break;
        }
    }

    /**
     * Copies one page into a target board when the bundle's "action_module" is 0. A bare Page2
     * carrying only the item and object ids of the wrapped BinderPageVO is sent, together with the
     * board from the event source and an optional folder from the bundle.
     */
    private void addPageToBinder(TaggedRequest event) {
        Bundle bundle = event.getArguments();
        if (bundle == null) {
            return;
        }
        // Bundle.getInt returns 0 for an absent key, so a bundle without "action_module" is
        // handled as 0.
        int id = bundle.getInt("action_module");
        if (id != 0) {
            return;
        }
        Object obj = Parcels.unwrap(bundle.getParcelable("entity"));
        // Any other wrapped type ends the request silently.
        if (obj instanceof BinderPageVO) {
            Page2 page = new Page2();
            page.setItemId(((BinderPageVO)obj).getItemId());
            page.setObjectId(((BinderPageVO)obj).getObjectId());
            // Reads the same bundle again; without a "BinderFolderVO" entry the folder stays null
            // and is passed as null.
            BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            Folder2 folder = null;
            if (null != folderVO) {
                folder = folderVO.toBinderFolder();
            }
            // Cast without a check: the event source must be the destination Userboard.
            Userboard board = (Userboard)event.getSource();
            SignatureManager interactor = new FileFolderManager();
            interactor.init(binder, null, null);
            interactor.copyPages(Arrays.asList(page), board, folder, true, false, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (pageView != null) {
                        pageView.onPageCopied();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (pageView != null) {
                        pageView.onPageCopyFailed(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * File counterpart of addPageToBinder: the same "action_module" 0 gate and folder handling,
     * but it copies a bare BinderFile built from a BinderFileVO through copyFiles, which takes no
     * extra flags.
     */
    private void addFileToBinder(TaggedRequest event) {
        Bundle bundle = event.getArguments();
        if (bundle == null) {
            return;
        }
        int id = bundle.getInt("action_module");
        if (id != 0) {
            return;
        }
        Object obj = Parcels.unwrap(bundle.getParcelable("entity"));
        if (obj instanceof BinderFileVO) {
            BinderFile file = new BinderFile();
            file.setItemId(((BinderFileVO)obj).getItemId());
            file.setObjectId(((BinderFileVO)obj).getObjectId());
            BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
            Folder2 folder = null;
            if (null != folderVO) {
                folder = folderVO.toBinderFolder();
            }
            Userboard board = (Userboard)event.getSource();
            SignatureManager interactor = new FileFolderManager();
            interactor.init(binder, null, null);
            interactor.copyFiles(Arrays.asList(file), board, folder, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if (pageView != null) {
                        pageView.onFileCopied();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    if (pageView != null) {
                        pageView.onFileCopyFailed(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Returns null for a path g.a flags, and after an IOException.
     */
    private String readWebContent(String vectorPath) {
        // Null and empty paths are rejected before any file is opened.
        if (StringUtils.isEmpty(vectorPath)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }
        StringBuilder data = new StringBuilder();
        BufferedReader reader = null;
        try {
            // The file is decoded as UTF-8 and read line by line; readLine drops the line
            // terminators and nothing is put back, so the lines "a" and "b" come out as "ab".
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(vectorPath), "UTF-8"));
            String line = reader.readLine();
            while (line != null) {
                data.append(line);
                line = reader.readLine();
            }
            // The reader is closed here and again in finally; closing an already closed
            // BufferedReader has no effect, so the second close only matters when reading threw.
            reader.close();
        } catch (IOException e) {
            Log.e(TAG, "readWebContent()", e);
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data.toString();
    }

    /**
     * Starts an element load for the page and returns whatever the reference holds when the call
     * returns. If loadEntities completes before returning, that is this page's list; otherwise it
     * is the list from an earlier load, or null after destroy or before the first load.
     */
    @Override
    public List<Element> getPages(Page2 page) {
        BinderItemApi interactor = new PageElementManager();
        interactor.setListener(page, null);
        interactor.loadEntities(new AsyncCallbacks.Callback<List<Element>>() {
            @Override
            public void onCompleted(List<Element> entities) {
                // The reference is overwritten by each completed load, whichever page it was for.
                pageElementsRef.set(entities);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, message);
            }
        });
        return pageElementsRef.get();
    }

    /**
     * Offers the present and download URLs to two consumers: the share-resource callback from
     * MeetUiSettings and the chat session's share-action listener. Both can fire for the same
     * call, and the result is true when at least one received the URLs.
     */
    @Override
    public boolean handleShareUrls(String presentUrl, String urlToShare, String downloadUrl) {
        boolean isHandled = false;
        PairCallback cb = MeetUiSettings.getShareResourceCallback();
        if (cb != null) {
            cb.onPairTextCallback(presentUrl, downloadUrl);
            isHandled = true;
        }
        ChatSessionImpl chatSession = ChatClientImpl.getInstance().getChatSession();
        if (chatSession != null && chatSession.getShareActionListener() != null) {
            chatSession.getShareActionListener().onAction(null, new ChatSession.ShareData(presentUrl, downloadUrl));
            isHandled = true;
        }
        return isHandled;
    }

    /**
     * Forwards the code and value only to the share-resource callback; returns false when none is
     * registered.
     */
    @Override
    public boolean handleShareError(int key, String secure) {
        boolean handled = false;
        PairCallback cb = MeetUiSettings.getShareResourceCallback();
        if (cb != null) {
            cb.onPairCodeCallback(key, secure);
            handled = true;
        }
        return handled;
    }

    /**
     * Fetches public URLs for a resource, builds a download link from the domain, "/board/", the
     * binder id and url, then passes that link and the resource name to the view for download. The
     * view and picture URLs are only logged.
     */
    @Override
    public void downloadResource(final String url, Resource per) {
        if (per == null) {
            return;
        }
        final String subPath = per.getName();
        // Checked before progress is shown, so a call after destroy returns without touching the
        // view.
        if (publicUrlInteractor == null) {
            return;
        }
        if (pageView != null) {
            pageView.showProgress();
        }
        publicUrlInteractor.fetchPublicViewUrl(per, new StatusCallback() {
            @Override
            public void onResult(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                // Example: domain D, binder id B and url U give D + "/board/" + B + U, before the
                // token tail is added.
                String dUrl = BinderAppDelegate.getInstance().getDomainUrl() + "/board/" + binder.getObjectId() + url;
                // Everything from the last "&t=" onward is copied onto the link built from the
                // domain, "/board/", the binder id and url. Example: a share URL ending
                // "?x=1&t=ab9" appends "&t=ab9". Without "&t=" nothing is appended.
                int tokenIndex = downloadUrl.lastIndexOf("&t=");
                String token = tokenIndex >= 0 ? downloadUrl.substring(tokenIndex) : "";
                dUrl += token;
                if (pageView != null) {
                    pageView.downloadFile(dUrl, subPath);
                    pageView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                if (pageView != null) {
                    pageView.showSuccess(errorCode, message);
                    pageView.hideProgress();
                }
            }
        });
    }

    /**
     * Builds a download link for a set of pages and a local file name taken only from the first
     * page. The name is that page's file name, or its sequence number when there is none; type 70
     * gets ".mp4"; when isOriginal is false, everything from the first "." is cut off and ".pdf"
     * is added. Example: a file named "scan.v2.jpg" with isOriginal false gives "scan.pdf"; no
     * file, sequence 3, type 70 and isOriginal false gives "3.mp4", then "3.pdf".
     */
    @Override
    public void downloadPages(final String url, final List<Page2> pages, final boolean isOriginal) {
        if (pages == null || pages.isEmpty()) {
            return;
        }
        // Null and empty lists return at the check above, so the first page always exists here.
        Page2 page = pages.get(0);
        String subPath = null;
        BinderFile file = page.getFile();
        if (file != null) {
            subPath = file.getName();
        }
        if (TextUtils.isEmpty(subPath)) {
            subPath = String.valueOf(page.getSequence());
        }

        if (page.getPageType() == 70) {
            subPath = subPath + ".mp4";
        }
        if (!isOriginal) {
            // The cut is at the first ".", not the last, so "a.b.c" becomes "a" before ".pdf" is
            // added.
            if (subPath.contains(".")) {
                subPath = subPath.substring(0, subPath.indexOf("."));
            }
            subPath += ".pdf";
        }
        final String finalPath = subPath;

        if (pageView != null) {
            pageView.showProgress();
        }
        SignatureManager interactor = new FileFolderManager();
        // The request uses the binder held by publicUrlInteractor, so this must be called between
        // bindModel and destroy; the link below uses this presenter's binder id.
        interactor.init(publicUrlInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, pages, new StatusCallback() {
            @Override
            public void onResult(String originalViewUrl, String pictureUrl, String shareUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", originalViewUrl, pictureUrl, shareUrl);

                String dUrl = BinderAppDelegate.getInstance().getDomainUrl() + "/board/" + binder.getObjectId() + url;
                // Same rule as the attachment link: only the tail from the last "&t=" is reused,
                // and nothing without one.
                int tokenIndex = shareUrl.lastIndexOf("&t=");
                String token = tokenIndex >= 0 ? shareUrl.substring(tokenIndex) : "";
                dUrl += token;
                if (pageView != null) {
                    pageView.hideProgress();
                    pageView.downloadFile(dUrl, finalPath);
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (pageView != null) {
                    pageView.hideProgress();
                    pageView.showSuccess(code, message);
                }
            }
        });
    }

    /**
     * Returns the signature image path and also records it in AnnotationSettings; without a
     * signature it returns null and leaves the setting unchanged.
     */
    @Override
    public String getMySignaturePath() {
        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            String path = MyProfileInteractorImpl.getInstance().getSignature();
            // The same tmp path that setSignature writes the decoded signature to. getSignature
            // must be non-null when hasSignature() is true, or contains throws.
            if (path.contains("base64")) {
                path = BinderAppDelegate.getUserTmpFolder() + "/" + "mysignature.png";
            }
            AnnotationSettings.getInstance().setMySignaturePath(path);
            return path;
        }
        return null;
    }

    /**
     * Like getMySignaturePath, but the stored initials value is used as the path unchanged, with
     * no base64 rewrite.
     */
    @Override
    public String getMyInitialsPath() {
        if (MyProfileInteractorImpl.getInstance().hasInitials()) {
            String path = MyProfileInteractorImpl.getInstance().getInitials();
            AnnotationSettings.getInstance().setMyInitialPath(path);
            return path;
        }
        return null;
    }

    /**
     * Only pages of an open-access binder can be edited. Page type 0 is editable without further
     * checks. Any other type needs a thumbnail, must be outside the listed types and must not be
     * an animated GIF. Example: type 50 with a thumbnail gives true, type 20 gives false, and any
     * BinderFile or other entity gives false.
     */
    @Override
    public boolean canEdit(EntityBase file) {
        if (!binder.isOpenAccess()) {
            return false;
        }
        if (file instanceof Page2) {
            if (((Page2) file).getPageType() == 0) {
                return true;
            }
            if (!((Page2)file).hasThumbnail()) {
                return false;
            }
            int type = ((Page2)file).getPageType();
            if (type != 60 &&
                    type != 20 &&
                    type != 70 &&
                    type != 30 &&
                    type != 40 &&
                    type != 90 &&
                    type != 999 &&
                    type != 1 &&
                    type != 80 &&
                    !((Page2)file).isAnimatedGif()) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a page, checks every page of the file it belongs to, so the answer is true when any
     * sibling page has elements. getFile must be non-null for a page. Non-page entities give
     * false.
     */
    @Override
    public boolean hasElements(EntityBase file) {
        if (file instanceof Page2) {
            BinderFile binderFile = ((Page2)file).getFile();
            for (Page2 page : binderFile.getPages()) {
                if (page.hasElements()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Stores the flag that the next createSignFile passes on and tells the view to start sign
     * editing; the file is only logged.
     */
    @Override
    public void startSignWithAnnotation(EntityBase file, boolean withAnnotation) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", file, withAnnotation);
        this.withAnnotation = withAnnotation;
        if (pageView != null) {
            pageView.startSignEditing();
        }
    }

    /**
     * A BinderFile is used as is, a page is replaced by its file, and any other entity leaves doc
     * null. Nothing starts unless a view is attached. On success the new file becomes the session
     * file, the signee, when given, is added on the file's first page, and then signNow chooses
     * between opening the file for signing and assigning signers.
     */
    @Override
    public void createSignFile(EntityBase file, final boolean signNow, final Contact signee) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", file, signNow);
        BinderFile doc = null;
        if (file instanceof BinderFile) {
            doc = (BinderFile)file;
        } else if (file instanceof Page2) {
            doc = ((Page2)file).getFile();
        }
        if (pageView != null) {
            pageView.showProgress();
            // withAnnotation is the value last passed to startSignWithAnnotation.
            publicUrlInteractor.createSignatureFile(doc, withAnnotation, new AsyncCallbacks.Callback<SignatureFile>() {
                @Override
                public void onCompleted(SignatureFile response) {
                    Log.i(TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
                    // Stored before the view check, so even with the view gone a later event 163
                    // adds signees to this file instead of creating another.
                    signatureFile = response;
                    if (pageView != null) {
                        if (signee != null) {
                            AnnotationSettings.getInstance().setAssignee(signee);
                            BinderItemApi pageProfileInteractor = new PageElementManager();
                            pageProfileInteractor.setListener(signatureFile.getFirstPage(), null);
                            pageProfileInteractor.getOrCreateSignee(signee, new AsyncCallbacks.Callback<Signee>() {
                                @Override
                                public void onCompleted(Signee response) {
                                    Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                    if (pageView != null) {
                                        pageView.hideProgress();
                                        if (signNow) {
                                            pageView.openSignAtFile(signatureFile);
                                        } else {
                                            pageView.startAssigningSigners(signatureFile);
                                        }
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}",
                                            errorCode, message);
                                    if (pageView != null) {
                                        pageView.hideProgress();
                                        pageView.onActionFailed();
                                    }
                                }
                            });
                        } else {
                            pageView.hideProgress();
                            if (signNow) {
                                pageView.openSignAtFile(signatureFile);
                            } else {
                                pageView.startAssigningSigners(signatureFile);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                    if (pageView != null) {
                        pageView.hideProgress();
                        pageView.onActionFailed();
                    }
                }
            });
        }
    }

    /**
     * Deletes the session file through publicUrlInteractor; signatureFile itself is not cleared,
     * and both outcomes are only logged.
     */
    @Override
    public void deleteSignatureFile() {
        if (signatureFile != null) {
            publicUrlInteractor.deleteSignatureFile(signatureFile, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * The entity comes from the event tag, not its source, and must be an EntityBase.
     */
    private void showEntity(TaggedRequest event) {
        EntityBase file = (EntityBase)event.getTag();
        if (pageView != null) {
            pageView.showEntity(file);
        }
    }

    /**
     * Null when no signing session is active.
     */
    @Override
    public List<Signee> getSignees() {
        return signatureFile != null ? signatureFile.getSigneesWithData() : null;
    }

    /**
     * Finalizes the session file and, on success, shows the signature; progress is shown before
     * the session check.
     */
    @Override
    public void doneAssignField() {
        Log.i(TAG, "doneAssignField() called");
        if (pageView != null) {
            pageView.showProgress();
        }

        if (signatureFile != null) {
            publicUrlInteractor.finalizeSignatureFile(signatureFile, new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", response);
                    if (pageView != null) {
                        pageView.hideProgress();
                        pageView.showSignature(signatureFile);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                    if (pageView != null) {
                        pageView.hideProgress();
                        pageView.showError(message);
                    }
                }
            });
        }
    }

    @Override
    public void confirmSign(BinderFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);
        // Submitting is refused unless areRequiredElementsDone reports every required element done, with
        // no element in edit.
        if (!areRequiredElementsDone(null)) {
            Log.e(TAG, "onSignConfirm: not all elements signed");
            if (pageView != null) {
                pageView.onActionFailed();
            }
            return;
        }

        // Set for the duration of the request, so that onSignatureFilesUpdated does not treat the
        // update it triggers as coming from another client.
        submitting = true;
        // The argument is what gets submitted, while success shows the stored signatureFile.
        publicUrlInteractor.submitSignatureFile(file, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", response);
                submitting = false;
                if (pageView != null) {
                    pageView.finishEditing();
                    pageView.showSignature(signatureFile);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.i(TAG, "submitSignatureFile - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                submitting = false;
                if (pageView != null) {
                    pageView.onActionFailed();
                }
            }
        });
    }

    /**
     * Replaces the session file before subscribing to its pages. Each result is shown in the view
     * as an EntityBase list; the copy into a new list is needed because a List of Page2 cannot be
     * passed where a List of EntityBase is expected.
     */
    @Override
    public void reloadPages(SignatureFile signatureFile) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", signatureFile);
        this.signatureFile = signatureFile;

        if (pageView != null) {
            pageView.showProgress();
        }
        binderInteractor.subscribePages(signatureFile, new AsyncCallbacks.Callback<List<Page2>>() {
            @Override
            public void onCompleted(List<Page2> pages2) {
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", pages2);
                if (pageView != null) {
                    pageView.hideProgress();
                    List<EntityBase> files = new ArrayList<>();
                    files.addAll(pages2);
                    pageView.showEntities(files);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                if (pageView != null) {
                    pageView.hideProgress();
                    pageView.showError(message);
                }
            }
        });
    }

    /**
     * Sends the new signee order for the session file; on success the view is told the order was
     * saved, and on failure it shows the message.
     */
    @Override
    public void reorderSignees(List<Signee> signees) {
        Log.i(TAG, "reorderSignees() called with: signees = {}", signees);
        publicUrlInteractor.reorderSignees(signees, signatureFile, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "reorderSignees - onCompleted() called with: response = {}", response);
                if (pageView != null) {
                    pageView.onSigneeOrderSaved();
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "reorderSignees - onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                if (pageView != null) {
                    pageView.showError(message);
                }
            }
        });
    }

    /**
     * Triggers a download of my signature image; both outcomes are only logged. setSignature calls
     * it when the profile reports a signature whose value is empty.
     */
    public void fetchSignatureImage() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
            }

            @Override
            public void onPropertyLoaded(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

    /**
     * Initials counterpart of fetchSignatureImage, called by setSignature under the same
     * condition.
     */
    public void fetchInitialsImage() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyProgress(String requestId, long bytes, long totalBytes) {
            }

            @Override
            public void onPropertyLoaded(String requestId, String result) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", requestId, result);
            }

            @Override
            public void onPropertyFailed(String requestId, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", requestId, errorCode, errorMessage);
            }
        });
    }

    /**
     * Starts a signing session on a file: it ensures my signature and initials images are
     * available, resets the navigation lists, and loads the elements of every page. The lists are
     * cleared before this method returns, but they fill only as the page loads complete, so
     * navigation sees just the pages whose loads have finished.
     */
    @Override
    public void setSignature(SignatureFile signatureFile) {
        this.signatureFile = signatureFile;

        if (MyProfileInteractorImpl.getInstance().hasSignature()) {
            // Three cases: an empty value triggers a download, a value containing "base64" is
            // decoded and saved, and any other value is kept as a path that getMySignaturePath
            // later returns unchanged.
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getSignature()))  {
                fetchSignatureImage();
            } else {
                // A base64 value is decoded and written to mysignature.png in the user tmp folder.
                // getMySignaturePath returns that same path, so the file has to exist there.
                if (MyProfileInteractorImpl.getInstance().getSignature().contains("base64")) {
                    Bitmap bitmap = UiUtils.decodeBase64Bitmap(MyProfileInteractorImpl.getInstance().getSignature());
                    String path = BinderAppDelegate.getUserTmpFolder() + "/" + "mysignature.png";
                    UiUtils.saveBitmapToFile(bitmap, path);
                }
            }
        }

        if (MyProfileInteractorImpl.getInstance().hasInitials()) {
            // Initials get only the download case; a non-empty value is used as it stands.
            if (TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getInitials())) {
                fetchInitialsImage();
            }
        }

        // The existing list instance is reused and cleared, so callbacks still running from an
        // earlier call add to the same list.
        if (annotatedElements == null) {
            annotatedElements = new ArrayList<>();
        } else {
            annotatedElements.clear();
        }
        if (elementPages == null) {
            elementPages = new HashMap<>();
        } else {
            elementPages.clear();
        }
        // One load per page. annotatedElements follows the order in which the callbacks add
        // elements, and getPreviousElement and getNextElement navigate in that order.
        List<Page2> pages = signatureFile.getPages();
        for (final Page2 page : pages) {
            BinderItemApi pageProfileInteractor = new PageElementManager();
            pageProfileInteractor.setListener(page, null);
            pageProfileInteractor.loadEntities(new AsyncCallbacks.Callback<List<Element>>() {
                @Override
                public void onCompleted(List<Element> pageElements) {
                    for (Element element : pageElements) {
                        // Only special-type elements become signature elements; every other
                        // element on the page is ignored.
                        if (PageFileUtils.isSpecialType(element.getSvgTagType())) {
                            final SignatureElement signElement = element.toSignatureElement();
                            // The assignee is recorded for every special-type element, not only
                            // for the ones assigned to me kept below.
                            AnnotationSettings.getInstance().putAssignee(signElement.getItemId(), signElement.getSignee().getActor());
                            // Only elements assigned to me become navigable and mapped to a page.
                            if (signElement.getSignee().getActor().isMyself()) {
                                annotatedElements.add(signElement);
                                elementPages.put(signElement, page);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                }
            });
        }
    }

    /**
     * Walks forward, remembering the element before the one whose id matches, and wraps around
     * otherwise. With [A, B, C]: id B gives A, id A gives C (nothing before it), an unknown id
     * gives C (the last element remembered), and a null id gives C. annotatedElements must already
     * have been created by setSignature whenever signatureFile is set.
     */
    @Override
    public SignatureElement getPreviousElement(String currentElementId) {
        if (signatureFile == null || annotatedElements.size() == 0) {
            return null;
        }
        if (currentElementId != null) {
            ListIterator<SignatureElement> ite = annotatedElements.listIterator();
            SignatureElement before = null;
            while (ite.hasNext()) {
                SignatureElement current = ite.next();
                // Item ids must be non-null, since equals is called on them.
                if (current.getItemId().equals(currentElementId)) {
                    break;
                } else {
                    before = current;
                }
            }
            return before != null ? before : annotatedElements.get(annotatedElements.size() - 1);
        } else {
            return annotatedElements.get(annotatedElements.size() - 1);
        }
    }

    /**
     * Mirror of getPreviousElement, walking backward from the end. With [A, B, C]: id B gives C,
     * id C gives A (nothing after it), an unknown id gives A (the last element visited), and a
     * null id gives A.
     */
    @Override
    public SignatureElement getNextElement(String currentElementId) {
        if (signatureFile == null || annotatedElements.size() == 0) {
            return null;
        }
        if (currentElementId != null) {
            ListIterator<SignatureElement> ite = annotatedElements.listIterator(annotatedElements.size());
            SignatureElement next = null;
            while (ite.hasPrevious()) {
                SignatureElement current = ite.previous();
                if (current.getItemId().equals(currentElementId)) {
                    break;
                } else {
                    next = current;
                }
            }
            return next != null ? next : annotatedElements.get(0);
        } else {
            return annotatedElements.get(0);
        }
    }

    /**
     * Null for elements that setSignature did not map; elementPages must exist, which it does once
     * setSignature has run.
     */
    @Override
    public Page2 findPage(SignatureElement currentElementId) {
        return elementPages.containsKey(currentElementId) ? elementPages.get(currentElementId) : null;
    }

    /**
     * Additions are not acted on; only updates and deletions of the session file matter to this
     * presenter.
     */
    @Override
    public void onSignatureFilesAdded(List<SignatureFile> list) {
    }

    /**
     * Reacts only when the session file is in the list, matched by equals, and a view is attached.
     * In sign stage 2, an update that arrives while not submitting and with a status other than
     * 0x14 is taken as signed elsewhere, and the signature is shown. Otherwise the sign button
     * state is refreshed. In sign stage 3, the signature is shown. The list must be non-null when
     * the other conditions hold.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> list) {
        if (AnnotationSettings.getInstance().getSignStage() == 2 && signatureFile != null
                && list.contains(signatureFile) && pageView != null) {
            if (!submitting && signatureFile.getStatus() != 0x14) {
                Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                pageView.showSignature(signatureFile);
                return;
            }
            // m is the number of elements assigned to me and n the number AnnotationSettings marks
            // as checked; with 3 elements and 2 checked the view gets false, with 3 checked true,
            // and with no elements true.
            int m = signatureFile.getMySignee().getElementsCount();
            int n = 0;
            Iterator<SignatureElement> ite = signatureFile.getMySignee().fetchElements().iterator();
            while (ite.hasNext()) {
                SignatureElement current = ite.next();
                if (AnnotationSettings.getInstance().isChecked(current.getItemId())) {
                    n++;
                }
            }
            pageView.updateUIForSign(m <= n);
        }
        if (AnnotationSettings.getInstance().getSignStage() == 3 && signatureFile != null
                && list.contains(signatureFile) && pageView != null) {
            pageView.showSignature(signatureFile);
        }
    }

    /**
     * Only in sign stages 2 and 3, and only for the session file, does a deletion reach the view.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> list) {
        if (signatureFile != null && (AnnotationSettings.getInstance().getSignStage() == 2
                || AnnotationSettings.getInstance().getSignStage() == 3)) {
            // deletingSignatureFile keeps a deletion started by deleteBinderFile from being
            // reported back as a removal. It is cleared when that delete finishes.
            if (list != null && list.contains(signatureFile) && !signatureFile.equals(deletingSignatureFile)) {
                if (pageView != null) {
                    pageView.showSignatureFileDeleted(signatureFile);
                }
            }
        }
    }

    /**
     * Order, file and page notifications below are received but not acted on.
     */
    @Override
    public void onPageOrderChanged() {
    }

    @Override
    public void onFilesAdded(List<BinderFile> list) {
    }

    @Override
    public void onFilesUpdated(List<BinderFile> list) {
    }

    @Override
    public void onFilesDeleted(List<BinderFile> list) {
    }

    @Override
    public void onFileOrderChanged(Folder2 folder2) {
    }

    @Override
    public void onPagesAdded(List<Page2> list) {
    }

    @Override
    public void onPagesUpdated(List<Page2> list) {
    }

    @Override
    public void onPagesDeleted(List<Page2> list) {
    }

    /**
     * The current session file, possibly null.
     */
    @Override
    public SignatureFile getSignature() {
        return signatureFile;
    }

    /**
     * Clears my signing work by calling signElementOffline with null values for each element of
     * the pending signee, through an interactor bound to the file's first page. The requests run
     * without being awaited, failures are only logged, and nothing happens when the pending signee
     * is someone else.
     */
    @Override
    public void resetSignedElements() {
        Log.i(TAG, "resetSignedElements() called");
        if (signatureFile != null) {
            Signee signee = signatureFile.getPendingSignee();
            // getPendingSignee must be non-null here. Only my own signee's elements are reset.
            if (signee.getActor().isMyself()) {
                BinderItemApi pageProfileInteractor = new PageElementManager();
                pageProfileInteractor.setListener(signatureFile.getFirstPage(), null);
                for (SignatureElement e : signee.fetchElements()) {
                    pageProfileInteractor.signElementOffline(e, (String) null, (String) null, (String) null,
                            (AsyncCallbacks.Callback<Void>) new AsyncCallbacks.Callback<Void>() {
                                @Override
                                public void onCompleted(Void unused) {
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(TAG, "onError() called with: errorCode = {}, message = {}",
                                            errorCode, message);
                                }
                            });
                }
            }
        }
    }

    /**
     * The answer depends on the sign stage. Stage 1 needs at least one signee with data holding an
     * element. Stage 4 scans every page's special-type elements. Any other stage requires each of
     * my elements to be signed, sign-completed or the one in edit. The element whose id equals
     * idInEdit always counts as done, and a null idInEdit matches none.
     */
    @Override
    public boolean areRequiredElementsDone(final String idInEdit) {
        if (signatureFile == null) {
            return false;
        }
        if (AnnotationSettings.getInstance().getSignStage() == 1) {
            // Stage 1 returns true at the first signee with any element and false when no signee
            // has one.
            for (Signee signee : signatureFile.getSigneesWithData()) {
                if (signee.fetchElements().size() > 0) {
                    return true;
                }
            }
            return false;
        } else if (AnnotationSettings.getInstance().getSignStage() == 4) {
            // Reset on every call, so a stage-4 result reflects only the callbacks of this call
            // that have completed by the time of return.
            elementFound = false;
            allElementsSigned = true;
            List<Page2> pages = signatureFile.getPages();
            for (Page2 page : pages) {
                BinderItemApi interactor = new PageElementManager();
                interactor.setListener(page, null);
                interactor.loadEntities(new AsyncCallbacks.Callback<List<Element>>() {
                    @Override
                    public void onCompleted(List<Element> elements) {
                        for (Element element : elements) {
                            if (PageFileUtils.isSpecialType(element.getSvgTagType())) {
                                elementFound = true;
                                SignatureElement ele = element.toSignatureElement();
                                if (!ele.getItemId().equals(idInEdit) && !ele.isSigned()) {
                                    allElementsSigned = false;
                                    // The break leaves only this page's element loop; the flag is
                                    // never set back to true during the same check.
                                    break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
            // If no callback has yet recorded a special-type element, the result is false whatever
            // allElementsSigned says.
            return !elementFound ? false : allElementsSigned;
        } else {
            // In the remaining stages, an empty element list for my signee means the loop never
            // runs and the result is true.
            for (SignatureElement element : signatureFile.getMySignee().fetchElements()) {
                if (element.getItemId().equals(idInEdit) || element.isSigned() || element.isSignCompleted()) {
                    continue;
                } else {
                    return false;
                }
            }
            return true;
        }
    }
}
