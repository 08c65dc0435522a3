/*
 * Runs file presenting inside a meeting session: it creates, uploads or copies content into the
 * session's binder, makes the local user presenter, switches the shared page, and relays laser
 * pointer and annotation tool events between the page UI and the server. Calls are gated by
 * isComponentValid. Only joinShare turns it on; a successful stop, a remote stop or cleanup turn
 * it off. While it is false the share, stop and end methods fail with error 260, and async results
 * that arrive after it drops are ignored. Content that has no first page yet when its creation
 * completes is parked in pendingFileCallbacks until onPageAdded sees a page of that file. The
 * board event subscriber from initPageSharing feeds remote switches, stops and laser pointer moves
 * back into this state and the registered FileShareFragment.
 */
package com.belrazo.meetsdk.filepresenting;

import android.content.Context;
import android.graphics.RectF;
import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder3;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.entity.Agent;
import com.belrazo.binder.model.service.AgentService;
import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.model.service.FeedUploadInteractorImpl;
import com.belrazo.binder.model.service.BinderFileService;
import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.BoardEventSubscriber;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.AnnotationController;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.ChatPanel;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.session.SessionCallback;
import com.belrazo.meetsdk.share.FileShareFragment;
import com.belrazo.meetsdk.share.ShareListener;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is the session's entity listener, the controller handed to callers, a session
 * callback and its fragment's share listener, so user requests and model events meet in the same
 * fields.
 */
public class FilePresentingProviderImpl implements BinderModel.EntityListener, MeetController, SessionCallback, ShareListener {
    private static final String TAG = FilePresentingProviderImpl.class.getSimpleName();
    private BelrazoSdk isdk;

    /**
     * Session model for the shared binder: it supplies pages, files and presenter state and takes
     * switch, delete and stop requests. cleanup sets it to null.
     */
    private BinderModel sessionInteractor;
    /**
     * Created lazily by the first upload or web, URL, video or location share, bound once to a
     * Binder2 carrying the session's binder id, then reused until cleanup drops it.
     */
    private BinderFileService fileInteractor;

    /**
     * Receives server board events for the session binder; built once by initPageSharing and
     * released by cleanup.
     */
    private BoardEventSubscriber pageSharing;

    private AnnotationTool toolProvider;

    /**
     * Set by register and cleared by releaseSharingFragment; laser pointer events and annotation
     * tool events reach a page only while it is set.
     */
    private FileShareFragment sharingFragment;

    /**
     * Read only by getCurrentPage, where its last element takes precedence over the session's
     * sharing page.
     */
    private List<EntityBase> pendingPages = new ArrayList<>();
    private boolean isSharingStarted;
    /**
     * False until joinShare. resetSharingState and cleanup set it back to false. Share methods
     * check it on entry and again inside their async results, dropping results that arrive after
     * it turned false.
     */
    private boolean isComponentValid = false;
    /**
     * Caller of shareAgentFiles waiting for the imported page; onPageAdded answers it when a page
     * arrives that matches no parked file, then clears it.
     */
    private Callback<Void> agentShareCallback;
    /**
     * Time of the last laser pointer request sent, used by notifyLaserPointerMoved to throttle
     * moves.
     */
    private long lastLaserPointerTime;

    /**
     * Callers whose file finished creating before any page existed, keyed by that file; as a
     * HashMap, lookups depend on how BinderFile implements equals and hashCode.
     */
    private Map<BinderFile, Callback<Void>> pendingFileCallbacks = new HashMap<>();
    /**
     * Receives state changes and the fragment's annotation requests; set through
     * setFileSharingListener.
     */
    private ChatEventListener eventListener;
    /**
     * Chat panel listener stored by joinShare and told onChatPanelReady after a remote stop.
     */
    private ChatPanel.ChatPanelListener shareListener;

    /**
     * Told onStopped when sharing is reset or a whiteboard creation fails, then cleared so one
     * registration is notified once.
     */
    private MeetController.VoidCallback presentingListener;

    /**
     * Registers for the session's file and page events at once, so onPageAdded and onFileUpdated
     * can run before joinShare; they return early until the component is valid. The laser
     * timestamp starts here, so a move within the first 200 ms after construction is dropped.
     */
    public FilePresentingProviderImpl(Context appContext, BelrazoSdk isdk, BinderModel sessionInteractor) {
        Log.w(TAG, "FilePresentingProviderImpl");
        this.isdk = isdk;
        this.sessionInteractor = sessionInteractor;
        if (this.sessionInteractor != null) {
            this.sessionInteractor.addEntityListener(this);
        }
        lastLaserPointerTime = System.currentTimeMillis();
    }

    /**
     * Calling it again while a subscriber exists does nothing. It needs a non-null session,
     * because the binder id is read to build the subscriber.
     */
    public void initPageSharing() {
        Log.w(TAG, "init");
        logToSession("init");
        if (pageSharing == null) {
            pageSharing = new BoardEventSubscriber(isdk, sessionInteractor.getBinderId());
            pageSharing.setDocumentShareListener(new BoardEventSubscriber.DocumentShareListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.i(TAG, "onPageSharingSwitched mIsSharingStarted=" + isSharingStarted);
                    logToSession("onPageSharingSwitched mIsSharingStarted=" + isSharingStarted);
                    if (!isSharingStarted) {
                        isSharingStarted = true;
                    }

                    if (eventListener != null) {
                        eventListener.onStateChanged();
                    }

                    // Each page switch puts the annotation tool back to None.
                    if (toolProvider != null) {
                        Log.i(TAG, "onPageSharingSwitched reset tool type");
                        toolProvider.setToolType(AnnotationTool.ToolType.None);
                    }
                }

                @Override
                public void onPageSharingStopped() {
                    logToSession("onPageSharingStopped ");
                    // A remote stop clears the local state, including isComponentValid, before the
                    // chat panel listener is told, so share calls made from that notification fail
                    // with 260 until joinShare runs again.
                    resetSharingState();

                    if (shareListener != null) {
                        shareListener.onChatPanelReady(FilePresentingProviderImpl.this);
                    }
                }

                @Override
                public void onLaserPointCleared(String pageId) {
                    logToSession("onLaserPointerCleared pageId= " + pageId);
                    // Laser events are applied only while a fragment is registered; page ids the
                    // session does not know are logged and dropped.
                    if (sharingFragment != null) {
                        Page2 page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerCleared no this page pageId=" + pageId);
                        } else {
                            sharingFragment.stopLaserPointer(page);
                        }
                    }
                }

                @Override
                public void onLaserPointMoved(String pageId, long px, long py) {
                    if (sharingFragment != null && sessionInteractor != null) {
                        Page2 page = sessionInteractor.getPageById(pageId);
                        if (page == null) {
                            Log.e(TAG, "onLaserPointerMoved no this page pageId=" + pageId);
                        } else {
                            sharingFragment.updateLaserPointer(page, px, py);
                        }
                    }
                }
            });

            pageSharing.subscribeEvents();
        }
    }

    /**
     * Shared by remote stops and by stop. Unlike cleanup it keeps the subscriber, tool and
     * session, so joinShare can make the component valid again.
     */
    private void resetSharingState() {
        isSharingStarted = false;
        isComponentValid = false;
        if (presentingListener != null) {
            presentingListener.onStopped();
            presentingListener = null;
        }
    }

    /**
     * Tears down the subscriber, the entity listener registration, the annotation tool, the upload
     * helper, the parked callbacks and the fragment, then the session and SDK references. Parked
     * callers are dropped without being invoked. isComponentValid is false before the map becomes
     * null, so onPageAdded and onFileUpdated return before reading it.
     */
    public void cleanup() {
        Log.w(TAG, "cleanup");
        logToSession("cleanup");
        isSharingStarted = false;
        isComponentValid = false;
        if (pageSharing != null) {
            pageSharing.cleanup();
            pageSharing = null;
        }

        if (sessionInteractor != null) {
            sessionInteractor.removeEntityListener(this);
        }
        if (toolProvider != null) {
            toolProvider.release();
            toolProvider = null;
        }
        if (fileInteractor != null) {
            fileInteractor = null;
        }

        if (pendingFileCallbacks != null) {
            pendingFileCallbacks.clear();
            pendingFileCallbacks = null;
        }

        isSharingStarted = false;
        releaseSharingFragment();

        sessionInteractor = null;

        isdk = null;

        agentShareCallback = null;
    }

    /**
     * With a session, the message goes through postServerLog. Without one, it only goes to the
     * local log.
     */
    public void logToSession(String message) {
        if (sessionInteractor != null) {
            sessionInteractor.postServerLog(TAG, message);
        } else {
            Log.w(TAG, message);
        }
    }

    @Override
    public void setFileSharingListener(ChatEventListener eventListener) {
        Log.i(TAG, "setOnIFilePresentingEventListener");
        this.eventListener = eventListener;
    }

    @Override
    public void shareExistedFiles(final Callback<Void> callback) {
        logToSession("shareExistedFile");
        if (!isComponentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        Log.i(TAG, "share existed file!");
        int count = sessionInteractor.getPageEntities().size();
        if (count > 0) {
            Page2 page = (Page2) sessionInteractor.getPageEntities().get(count - 1);
            startShareWithPage(page, callback);
        } else {
            Log.e(TAG, "share existed file faild for no sharing page found!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(784));
            }
        }
    }

    @Override
    public void shareAgentFiles(Agent agent, Folder3 entry, Userboard userBinder, final Callback<Void> callback) {
        logToSession("shareAgentFiles");
        Log.i(TAG, "shareAgentFiles");
        if (callback == null) {
            Log.e(TAG, "shareAgentFiles  callback is null!");
            return;
        }

        // Stored before the userBinder check, so with a null userBinder no import starts yet the
        // callback still waits for the next onPageAdded that matches no parked file.
        agentShareCallback = callback;
        BinderService profileInteractor = MyProfileInteractorImpl.getInstance();
        Contact userObject = profileInteractor.getOwner();
        final AgentService interactor = new AgentServiceImpl();

        interactor.setUser(userObject, null);

        if (userBinder != null && interactor != null) {
            interactor.importEntryTo(agent, entry, userBinder.getBoardId(), new AsyncCallbacks.Callback<Void>() {
                public void onCompleted(Void object) {
                    Log.i(TAG, "share desktop files - import files successfully!");
                    if (interactor != null) {
                        interactor.unsubscribe();
                    }
                }

                // An import error clears the stored callback, so a page that arrives later does
                // not report to it.
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "share desktop files failed and error code is " + errorCode + ", error message is " + errorMsg);
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    agentShareCallback = null;
                    if (interactor != null) {
                        interactor.unsubscribe();
                    }
                }
            });
        }
    }

    @Override
    public void shareWhiteBoard(long width, long height, String fileName, final Callback<Void> callback) {
        logToSession("shareWhiteBoard width=" + width + " height=" + height);
        if (!isComponentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        Log.w(TAG, "shareWhiteBoardWithFileName size=(" + width + ":" + height + " callback=" + callback + " fileName=" + fileName);
        this.createWhiteboardFile(width, height, fileName,
                new AsyncCallbacks.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(final BinderFile file) {
                        Log.i(TAG, "create white board successfully!");
                        if (!isComponentValid) {
                            return;
                        }
                        if (file.getFirstPage() != null) {
                            startShareWithPage(file.getFirstPage(), callback);
                        } else {
                            Log.w(TAG, "shareWhiteBoard file is converting, waiting for callback!");
                            pendingFileCallbacks.put(file, callback);
                        }
                    }

                    @Override
                    public void onError(int errorCode, final String errorMsg) {
                        if (!isComponentValid) {
                            return;
                        }
                        // Among the share methods, only this failure path notifies and clears the
                        // presenting listener.
                        clearPresentingListener();
                        if (callback != null) {
                            callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                        }
                        Log.e(TAG, "Failed to create white board file and error code is " + errorCode + ", error message is " + errorMsg);
                    }
                });
    }

    @Override
    public void shareFile(final String filePath, final Callback<Void> callback) {
        logToSession("addFile filePath=" + filePath);
        Log.w(TAG, "shareFile filePath=" + filePath + " callback=" + callback);
        if (!isComponentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }
        if (StringUtil.isNullOrEmpty(filePath)) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(2, "Invalid FilePath!"));
            }
            Log.e(TAG, "Empty file path");
            return;
        }

        uploadFile(filePath, new AsyncCallbacks.Callback<BinderFile>() {
            public void onCompleted(BinderFile file) {
                Log.i(TAG, "add file - uploadfile complete and file is " + file);
                if (!isComponentValid) {
                    return;
                }
                // A completed upload that yields no file is reported to the caller as 772.
                if (file == null) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    }
                    Log.e(TAG, "Failed to upload file and filepath is " + filePath);
                    return;
                }
                // Content may still be converting when creation completes. Without a first page
                // the callback is parked under the file; onPageAdded later shares the first page
                // that arrives for it, and onFileUpdated fails it with 775.
                if (file.getFirstPage() != null) {
                    startShareWithPage(file.getFirstPage(), callback);
                } else {
                    Log.w(TAG, "shareFile file is Converting");
                    pendingFileCallbacks.put(file, callback);
                }
            }

            // Upload errors, 771 from uploadFile included, reach the caller with their own code
            // and message unless the component went invalid meanwhile.
            public void onError(int errorCode, String errorMsg) {
                if (!isComponentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                }
                Log.e(TAG, "add file - failed to upload file and error code is " + errorCode + ", error message is " + errorMsg);
            }
        });
    }

    @Override
    public void shareBinderFiles(String binderId, final List<BinderFile> files, final Callback<Void> callback) {
        logToSession("shareBinderFiles binderId=" + binderId);
        if (callback == null) {
            Log.e(TAG, "shareBinderFiles  callback is null!");
            return;
        }

        if (!isComponentValid) {
            callback.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (files == null || files.size() == 0) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid BinderFile!"));
            Log.e(TAG, "shareBinderFiles  no files!");
            return;
        }

        Log.i(TAG, "share binder files begin and binder id is " + binderId);
        // A separate folder manager bound to the source binder performs the copy and is cleaned up
        // from the copy's callbacks.
        final SignatureManager fileFolderInteractor = new FileFolderManager();
        Binder2 binderObject = new Binder2();
        binderObject.setObjectId(binderId);
        fileFolderInteractor.init(binderObject, null, null);

        final List<BinderFile> previousList = sessionInteractor.getFiles();
        fileFolderInteractor.copyFilesWithBinderId(files, sessionInteractor.getBinderId(), null, new AsyncCallbacks.Callback<Void>() {
            public void onCompleted(Void object) {
                Log.i(TAG, "share binder files - copy files successfully!");
                if (!isComponentValid) {
                    return;
                }

                // The list fetched now is compared with the one taken before the copy; when it is
                // longer, the entry at the earlier list's size is taken. With 3 files before and 5
                // after, index 3, the first copied file, is shared and the other copied file is
                // not.
                BinderFile binderFile = null;
                List<BinderFile> AfterList = sessionInteractor.getFiles();
                if (AfterList.size() > previousList.size()) {
                    binderFile = AfterList.get(previousList.size());
                }

                // No new entry means nothing to share, reported as 772.
                if (binderFile == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    return;
                } else if (binderFile.getFirstPage() != null) {
                    startShareWithPage(binderFile.getFirstPage(), callback);
                } else {
                    Log.w(TAG, "shareFile file is Converting");
                    pendingFileCallbacks.put(binderFile, callback);
                }

                if (fileFolderInteractor != null) {
                    fileFolderInteractor.cleanup();
                }
            }

            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "share binder files failed and error code is " + errorCode + ", error message is " + errorMsg);
                if (!isComponentValid) {
                    return;
                }

                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));

                if (fileFolderInteractor != null) {
                    fileFolderInteractor.cleanup();
                }
            }
        });
    }

    @Override
    public void shareWebNote(String filePath, String fileName, final Callback<Void> callback) {
        logToSession("shareWebNote filePath=" + filePath + " fileName=" + fileName);
        if (callback == null) {
            Log.e(TAG, "shareWebNote  callback is null!");
            return;
        }

        if (!isComponentValid) {
            callback.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file path!"));
            Log.e(TAG, "shareWebNote  no file!");
            return;
        }

        Log.i(TAG, "share web note begin and file path is " + filePath + ", file name is " + fileName);
        // Lazy creation of the upload helper, the same as in uploadFile and the URL, video and
        // location shares; whichever runs first binds it to the session binder.
        if (fileInteractor == null) {
            fileInteractor = new FeedUploadInteractorImpl();
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileInteractor.setBinder(binderObject);
        }

        fileInteractor.createWebFile(null, filePath, fileName, 0, 0, null,
                new AsyncCallbacks.Callback<BinderFile>() {
                    public void onCompleted(BinderFile object) {
                        Log.i(TAG, "share web note - create web file complete and file is " + object);
                        if (!isComponentValid) {
                            return;
                        }

                        if (object == null) {
                            callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                            return;
                        }

                        if (object.getFirstPage() != null) {
                            startShareWithPage(object.getFirstPage(), callback);
                        } else {
                            Log.w(TAG, "shareFile file is Converting");
                            pendingFileCallbacks.put(object, callback);
                        }
                    }

                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "share web note - create web file failed and error code is " + errorCode + ", error message is " + errorMsg);
                        if (!isComponentValid) {
                            return;
                        }

                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                });
    }

    @Override
    public void shareUrlFile(String filePath, String fileName, final Callback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareUrlFile  callback is null!");
            return;
        }

        if (!isComponentValid) {
            callback.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file path!"));
            Log.e(TAG, "shareUrlFile  no file!");
            return;
        }

        Log.i(TAG, "share url file begin and file path is " + filePath + ", file name is " + fileName);
        if (fileInteractor == null) {
            fileInteractor = new FeedUploadInteractorImpl();
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileInteractor.setBinder(binderObject);
        }

        fileInteractor.createUrlFile(null, filePath, fileName,
                new AsyncCallbacks.Callback<BinderFile>() {
                    public void onCompleted(BinderFile object) {
                        Log.i(TAG, "share url file - create url file complete and file is " + object);
                        if (!isComponentValid) {
                            return;
                        }

                        // A completed creation with no file is reported as 772; otherwise the file
                        // is shared or parked like the other created files.
                        if (object == null) {
                            callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                            return;
                        }

                        if (object.getFirstPage() != null) {
                            startShareWithPage(object.getFirstPage(), callback);
                        } else {
                            pendingFileCallbacks.put(object, callback);
                            Log.w(TAG, "shareFile file is Converting");
                        }
                    }

                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "share url file - create url file failed and error code is " + errorCode + ", error message is " + errorMsg);
                        if (!isComponentValid) {
                            return;
                        }

                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                });
    }

    @Override
    public void shareVideoFile(String filePath, String fileName, long width, long height, String backgroupPath, String thumbnailPath, long length, final Callback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareVideoFile  callback is null!");
            return;
        }

        if (!isComponentValid) {
            callback.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (StringUtil.isNullOrEmpty(filePath)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid  file path!"));
            Log.e(TAG, "shareVideoFile  no video file!");
            return;
        }

        Log.i(TAG, "share video file and file path is " + filePath + ", name is " + fileName);
        if (fileInteractor == null) {
            fileInteractor = new FeedUploadInteractorImpl();
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileInteractor.setBinder(binderObject);
        }

        fileInteractor.createVideoFile(null, filePath, fileName, width, height, backgroupPath, thumbnailPath, length, new AsyncCallbacks.Callback<BinderFile>() {

            public void onCompleted(BinderFile object) {
                Log.i(TAG, "share video file - create video file complete and file is " + object);
                if (!isComponentValid) {
                    return;
                }

                if (object == null) {
                    callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                    return;
                }

                if (object.getFirstPage() != null) {
                    startShareWithPage(object.getFirstPage(), callback);
                } else {
                    pendingFileCallbacks.put(object, callback);
                    Log.w(TAG, "shareFile file is Converting");
                }
            }

            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "create video file failed and error code is " + errorCode + ", error message is " + errorMsg);
                if (!isComponentValid) {
                    return;
                }

                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        });
    }

    @Override
    public void shareGeoLocation(String path, String fileName, long width, long height, String thumbnailPath, Map<String, String> tags, final Callback<Void> callback) {
        if (callback == null) {
            Log.e(TAG, "shareGeoLocation  callback is null!");
            return;
        }

        if (!isComponentValid) {
            callback.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "Component invalid already");
            return;
        }

        if (StringUtil.isNullOrEmpty(path)) {
            callback.onFailed(MeetErrorImpl.create(2, "Invalid file path!"));
            Log.e(TAG, "shareGeoLocation  no file!");
            return;
        }

        Log.i(TAG, "share Geo location begin and path is " + path + ", file name is " + fileName);
        if (fileInteractor == null) {
            fileInteractor = new FeedUploadInteractorImpl();
            Binder2 binderObject = new Binder2();
            binderObject.setObjectId(sessionInteractor.getBinderId());
            fileInteractor.setBinder(binderObject);
        }

        fileInteractor.createLocationFile(null, path, fileName, width, height, thumbnailPath, tags,
                new AsyncCallbacks.Callback<BinderFile>() {
                    public void onCompleted(BinderFile object) {
                        Log.i(TAG, "share geo location - create location file complete and file is " + object);
                        if (!isComponentValid) {
                            return;
                        }

                        if (object == null) {
                            callback.onFailed(MeetErrorImpl.create(772, "Failed to upload file"));
                            return;
                        }

                        if (object.getFirstPage() != null) {
                            startShareWithPage(object.getFirstPage(), callback);
                        } else {
                            pendingFileCallbacks.put(object, callback);
                            Log.w(TAG, "shareFile file is Converting");
                        }
                    }

                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "share geo location - create location file failed and error code is " + errorCode + ", error message is " + errorMsg);
                        if (!isComponentValid) {
                            return;
                        }

                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                });
    }

    /**
     * Stores the chat panel listener and marks the component valid; no server request is made, so
     * the callback completes at once. This is the only place that sets isComponentValid to true.
     */
    public void joinShare(ChatPanel.ChatPanelListener listener, Callback<Void> callback) {
        Log.i(TAG, "joinShare mIFilePresentingEventListener=" + eventListener);
        logToSession("joinShare ");
        shareListener = listener;
        isComponentValid = true;

        if (callback != null) {
            callback.onCompleted(null);
        }

        Log.i(TAG, "joinShare done");
    }

    @Override
    public void stop(final Callback<Void> callback) {
        logToSession("quitShare ");
        if (!isComponentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        Log.i(TAG, "quitShare isPresenter=" + sessionInteractor.isPresenter());
        // The fragment is detached before the request, so it stops receiving tool and laser calls
        // even if the stop then fails.
        releaseSharingFragment();
        // As presenter, the session must be closed first. On a close error, sharing state
        // is not reset, so quitShare can be retried. Otherwise the state is reset locally without
        // a request.
        if (sessionInteractor.isPresenter()) {
            sessionInteractor.stopPageSharing(new AsyncCallbacks.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    resetSharingState();
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                    }
                    Log.e(TAG, "Failed to quit file sharing");
                }
            });
        } else {
            resetSharingState();
            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    }

    @Override
    public void register(FileShareFragment fragment) {
        Log.w(TAG, "onSharingFragmentCreated fragment=" + fragment);
        sharingFragment = fragment;
        sharingFragment.setPageSwitchEnabled(isPresenter());
        sharingFragment.setShareListener(this);
    }

    @Override
    public void unregister(FileShareFragment fragment) {
        if (fragment == sharingFragment && fragment != null) {
            releaseSharingFragment();
            sharingFragment = null;
        }
    }

    public void refreshSharingFragment() {
        if (sharingFragment != null) {
            sharingFragment.setPageSwitchEnabled(isPresenter());
        }
    }

    @Override
    public Fragment createFragment() {
        if (!isComponentValid) {
            Log.e(TAG, "Component invalid return null fragment");
            return null;
        }

        FileShareFragment fragment = new FileShareFragment();
        fragment.setFileShare(true);
        Page2 sharingPage = getCurrentPage();
        fragment.setObjectId(sessionInteractor.getBinderId());
        if (sharingPage != null) {
            fragment.setPageId(sharingPage.getItemId());
        } else {
            Log.e(TAG, "createSharingFragment sharingPage is null!");
        }

        releaseSharingFragment();
        fragment.setPageSwitchEnabled(isPresenter());
        fragment.setShareListener(this);
        logToSession("createFilePresentingFragment fragment=" + fragment);
        return fragment;
    }

    @Override
    public AnnotationController getAnnotationController() {
        logToSession("getToolProvider ");
        if (!isComponentValid) {
            Log.e(TAG, "Component invalid return null tool provider!");
            return null;
        }
        if (toolProvider == null) {
            toolProvider = new AnnotationToolImpl();
            toolProvider.setToolListener(new AnnotationTool.AnnotationToolListener() {
                @Override
                public void onTypeChanged(AnnotationTool toolProvider, AnnotationTool.ToolType type) {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page == null) {
                            // With no page view, a chosen tool is put back to None; the check
                            // skips this when the type is None already.
                            Log.w(TAG, "getToolProvider->onToolChanged there isn't file, reset tool to None!");
                            if (type != AnnotationTool.ToolType.None) {
                                FilePresentingProviderImpl.this.toolProvider.setToolType(AnnotationTool.ToolType.None);
                            }
                        } else {
                            // None ends annotating with true passed to finishAnnotating; any other
                            // type restarts annotation mode and applies the tool's mapped style,
                            // color and stroke size.
                            if (type == AnnotationTool.ToolType.None) {
                                page.finishAnnotating(true);
                            } else {
                                page.resetAnnotationMode();
                                page.setAnnotationTool(toAnnotationStyle(toolProvider.getType()));
                                page.setColor(toolProvider.getColor());
                                page.setStrokeWidth(toolProvider.getStrokeSize());
                            }
                        }
                    }
                }

                @Override
                public void onToolChanged(AnnotationTool toolProvider) {

                }

                @Override
                public void onFileSelected(String localpath) {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.setFilePath(localpath);
                        }
                    }
                }

                @Override
                public void onCleared() {
                    if (sharingFragment != null) {
                        sharingFragment.getCurrentPageView();
                    }
                }

                @Override
                public void onBubbleTagged(BubbleTagData bubbleTagData) {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.addBubbleTag(bubbleTagData);
                        }
                    }
                }

                @Override
                public void onLocation(int[] point) {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.fillLocationOnScreen(point);
                        }
                    }
                }

                // Selection actions apply to the current page view only and do nothing when none
                // is shown.
                @Override
                public void onDeleteSelected() {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.deleteSelectedAnnotation();
                        }
                    }
                }

                @Override
                public void onConfirmSelected() {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.flushAnnotations();
                        }
                    }
                }

                @Override
                public void onBringSelectedToFront() {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.bringSelectedToFront();
                        }
                    }
                }

                @Override
                public void onEditSelected() {
                    if (sharingFragment != null) {
                        PageFragment page = sharingFragment.getCurrentPageView();
                        if (page != null) {
                            page.editSelectedAnnotation();
                        }
                    }
                }
            });
        }

        return toolProvider;
    }

    /**
     * Shares one page by gaining presenter rights if needed and then switching the session to it.
     * A null page fails with 784; a presenter failure becomes 770 without the original code, and a
     * switch failure becomes 773 with the server message. Nothing is reported when the component
     * is invalid on entry.
     */
    public void startShareWithPage(final Page2 curPage, final Callback<Void> callback) {
        if (!isComponentValid) {
            return;
        }

        logToSession("startShareWithPage  curPage=" + curPage);
        if (curPage == null) {
            Log.e(TAG, "start share with page failed for page is null!");
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(784));
            }
            return;
        }
        // This completes at once when isPresenter is already true. Otherwise it waits on
        // setPresenterToSelf.
        ensurePresenter(false, new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                Log.i(TAG, "force to be presenter successfully!");
                if (!isComponentValid) {
                    return;
                }
                if (!isComponentValid) {
                    if (callback != null) {
                        callback.onFailed(MeetErrorImpl.create(260));
                    }
                    return;
                }
                // The shared page is switched through switchToPage with the page's item id, as
                // onPageChanged does. The caller's completion waits for this step, not for
                // presenter acquisition.
                sessionInteractor.switchToPage(curPage.getItemId(),
                        new AsyncCallbacks.Callback<Void>() {
                            public void onCompleted(Void object) {
                                Log.i(TAG, "Share page successfully");
                                if (isComponentValid && callback != null) {
                                    callback.onCompleted(null);
                                }
                            }

                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "switchToPage onError: errorCode=" + errorCode
                                        + " message=" + errorMsg);
                                if (isComponentValid && callback != null) {
                                    callback.onFailed(MeetErrorImpl.create(773, errorMsg));
                                }
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Failed to get presenter and error code is " + errorCode + ", error message is " + errorMsg);
                if (!isComponentValid) {
                    return;
                }
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(770));
                }
            }
        });
    }

    /**
     * Replaces any earlier listener without notifying it.
     */
    public void setPresentingListener(VoidCallback listener) {
        presentingListener = listener;
    }

    @Override
    public void deleteCurrentPage(final Callback<Boolean> callback) {
        logToSession("deleteCurrentPage  callback=" + callback);
        if (callback == null) {
            Log.w(TAG, "deleteCurrentPage callback isn't set!");
            return;
        } else if (sessionInteractor == null) {
            callback.onFailed(MeetErrorImpl.create(260));
            return;
        }
        final List<EntityBase> previousPages = sessionInteractor.getPageEntities();

        // With no pages or no shared page there is nothing to delete, and the caller still gets
        // true.
        if (previousPages.size() == 0 || sessionInteractor.getSharingPage() == null) {
            Log.w(TAG, "deleteCurrentPage failed for page size is 0 or sharing page is null!");
            callback.onCompleted(true);
            return;
        }

        // The index is taken before deleting, because the shared page is no longer in the list
        // afterwards.
        final int previousPosition = previousPages.indexOf(sessionInteractor.getSharingPage());
        sessionInteractor.deletePage(sessionInteractor.getSharingPage(), new AsyncCallbacks.Callback<Void>() {
            public void onCompleted(Void object) {
                // The page was removed, so the caller gets true even when the component went
                // invalid during the delete.
                if (!isComponentValid) {
                    Log.e(TAG, "mSessionInteractor is null after delete page!");
                    callback.onCompleted(true);
                    return;
                }
                List<EntityBase> currentPages = sessionInteractor.getPageEntities();

                if (currentPages.size() > 0) {
                    EntityBase page;
                    if (currentPages.size() <= previousPosition) {
                        page = currentPages.get(currentPages.size() - 1);
                    } else {
                        page = currentPages.get(previousPosition);
                    }

                    sessionInteractor.switchToPage((page).getItemId(),
                            new AsyncCallbacks.Callback<Void>() {

                                public void onCompleted(Void object) {
                                    callback.onCompleted(true);
                                }

                                public void onError(int errorCode, String errorMsg) {
                                    callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
                                }
                            });
                } else {
                    // No pages remain, so sharing is stopped without waiting for its result and
                    // the caller gets true at once.
                    sessionInteractor.stopPageSharing(null);
                    callback.onCompleted(true);
                }
            }

            public void onError(int errorCode, String errorMsg) {
                callback.onFailed(MeetErrorImpl.create(errorCode, errorMsg));
            }
        });
    }

    /**
     * Sends CLEAR_LASER_POINTER for the page with a fresh random request id; a failed response is
     * only logged. It also resets the move timer, so a move within 200 ms after a clear is
     * dropped.
     */
    public void notifyLaserPointerCleared(String pageId) {
        if (sessionInteractor == null || isdk == null) {
            return;
        }

        logToSession("notifyLaserPointerCleared  pageId=" + pageId);
        lastLaserPointerTime = System.currentTimeMillis();
        final JsonRequest request = new JsonRequest("CLEAR_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.putData("page_id", pageId);
        isdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (!response.isSuccess()) {
                    Log.w(TAG, "notifyLaserPointerMoved onResponse not success, request=" + request.toString());
                }
            }
        });
    }

    /**
     * Sends MOVE_LASER_POINTER without a response handler. Example: with the last send at 1000 ms,
     * a move at 1150 ms gives 150, below 200, and is dropped; one at 1210 ms is sent and becomes
     * the new reference. Dropped moves are not sent later.
     */
    public void notifyLaserPointerMoved(String pageId, long px, long py) {
        if (sessionInteractor == null || isdk == null) {
            return;
        }

        // send at most one move update every 200 ms
        if (System.currentTimeMillis() - lastLaserPointerTime < 200) {
            return;
        }

        lastLaserPointerTime = System.currentTimeMillis();
        JsonRequest request = new JsonRequest("MOVE_LASER_POINTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(sessionInteractor.getBinderId());
        request.putData("page_id", pageId);
        request.putData("px", px);
        request.putData("py", py);
        isdk.sendRequestWithHandler(request, null);
    }

    @Override
    public void onFileAdded(BinderFile file) {
        Log.i(TAG, "onFileCreated file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onFileRemoved(BinderFile file) {
        Log.i(TAG, "onFileDeleted file=" + file + " firstPage=" + file.getFirstPage());
    }

    @Override
    public void onPageAdded(final Page2 page) {
        Log.i(TAG, "onPageCreated page = " + page);
        logToSession("onPageCreated page = " + page.getItemId());
        // Also keeps this from reading pendingFileCallbacks after cleanup has set it to null.
        if (!isComponentValid) {
            return;
        }

        if (page.getFile() != null && pendingFileCallbacks.containsKey(page.getFile())) {
            final Callback<Void> savedCallback = pendingFileCallbacks.get(page.getFile());
            final BinderFile foundFile = page.getFile();
            if (foundFile.getFirstPage() != null) {
                startShareWithPage(foundFile.getFirstPage(), new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        if (savedCallback != null) {
                            savedCallback.onCompleted(null);
                        }
                    }

                    // A failure here is passed on to the pending caller.
                    @Override
                    public void onFailed(MeetError error) {
                        if (savedCallback != null) {
                            savedCallback.onFailed(error);
                        }
                    }
                });
            } else {
                if (page != null) {
                    startShareWithPage(page, new Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (savedCallback != null) {
                                savedCallback.onCompleted(null);
                            }
                        }

                        @Override
                        public void onFailed(MeetError error) {
                            if (savedCallback != null) {
                                savedCallback.onFailed(error);
                            }
                        }
                    });
                }
            }
            Log.i(TAG, "File shared successfully and file name is " + foundFile.getName());
            // The file's entry is removed, so later pages of the same file do not start sharing
            // again.
            pendingFileCallbacks.remove(foundFile);
        } else if (agentShareCallback != null) {
            Log.i(TAG, "File shared and mAgentShareCallback is " + agentShareCallback);
            // The agent callback is read when the share finishes, not when it starts, and is
            // cleared after both outcomes.
            startShareWithPage(page, new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (agentShareCallback != null) {
                        agentShareCallback.onCompleted(null);
                    }
                    agentShareCallback = null;
                }

                @Override
                public void onFailed(MeetError error) {
                    if (agentShareCallback != null) {
                        agentShareCallback.onFailed(error);
                    }
                    agentShareCallback = null;
                }
            });
        }
    }

    @Override
    public void onPageRemoved(Page2 page) {
        Log.i(TAG, "onPageDeleted page=" + page);
        logToSession("onPageDeleted  page=" + page.getItemId());
    }

    @Override
    public void onFileUpdated(BinderFile file) {
        if (!isComponentValid) {
            return;
        } else if (pendingFileCallbacks.containsKey(file)) {
            Callback<Void> callback = pendingFileCallbacks.remove(file);
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(775));
            }
        }
    }

    /**
     * Checks the local path first: a missing file fails with 771 synchronously, before any helper
     * is created. Otherwise the file is uploaded under its own file name.
     */
    private void uploadFile(String filePathWithName, final AsyncCallbacks.Callback<BinderFile> callback) {
        File file = new File(filePathWithName);
        if (!file.exists()) {
            callback.onError(771, "File not exist. File=" + filePathWithName);
        } else {
            if (fileInteractor == null) {
                fileInteractor = new FeedUploadInteractorImpl();
                Binder2 binderObject = new Binder2();
                binderObject.setObjectId(sessionInteractor.getBinderId());
                fileInteractor.setBinder(binderObject);
            }
            fileInteractor.uploadResourceFile(null, file.getPath(), file.getName(), callback);
        }
    }

    /**
     * Maps the controller's tool type to the page's drawing tool. Three names differ: Arrow maps
     * to ArrowLine, Handwriting to Points and RoundRect to Rect. Any type not listed, None
     * included, falls back to Points.
     */
    private com.belrazo.binder.ui.annotation.model.AnnotationTool toAnnotationStyle(AnnotationTool.ToolType tool) {
        com.belrazo.binder.ui.annotation.model.AnnotationTool style;
        switch (tool) {
            case Ellipse:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Ellipse;
                break;
            case Select:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Select;
                break;
            case Line:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Line;
                break;
            case Arrow:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.ArrowLine;
                break;
            case Handwriting:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Points;
                break;
            case Text:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Text;
                break;
            case Highlight:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Highlight;
                break;
            case RoundRect:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Rect;
                break;
            case Eraser:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Eraser;
                break;
            case LaserPointer:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.LaserPointer;
                break;
            case Signature:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Signature;
                break;
            case Image:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Image;
                break;
            case AudioBubble:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.AudioBubble;
                break;
            default:
                style = com.belrazo.binder.ui.annotation.model.AnnotationTool.Points;
                break;
        }

        return style;
    }

    /**
     * Sends CREATE_FILE with type whiteboard, the size and the name for the session binder, and
     * turns the reply into a BinderFile holding the binder id and the new item id. Without a
     * session or SDK it fails with 260 at once.
     */
    private void createWhiteboardFile(long width, long height, String fileName, AsyncCallbacks.Callback<BinderFile> binderFileCallback) {
        if (sessionInteractor == null || isdk == null) {
            if (binderFileCallback != null) {
                binderFileCallback.onError(MeetErrorImpl.create(260).getCode(),
                        MeetErrorImpl.create(260).getMessage());
            }
        } else {
            JsonRequest request = new JsonRequest("CREATE_FILE");
            request.setRequestId(UUID.randomUUID().toString());
            request.setObjectId(sessionInteractor.getBinderId());
            request.putData("type", "whiteboard");
            request.putData("width", width);
            request.putData("height", height);
            request.putData("name", fileName);

            final AsyncCallbacks.Callback<BinderFile> callback = binderFileCallback;
            isdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.isSuccess()) {
                        // The session may have been cleaned up while the request was in flight;
                        // that case reports 260.
                        if (sessionInteractor == null) {
                            if (callback != null) {
                                callback.onError(MeetErrorImpl.create(260).getCode(),
                                        MeetErrorImpl.create(260).getMessage());
                            }
                            return;
                        }
                        BinderFile file = new BinderFile();
                        Page2 page = new Page2();
                        page.setObjectId(sessionInteractor.getBinderId());
                        file.setObjectId(sessionInteractor.getBinderId());
                        // file_id holds a JSON array in string form. Once the first element is
                        // read the callback completes and the handler returns, so later elements
                        // are never read.
                        String strItemIds = response.getData().getString("file_id");
                        try {
                            // the first item id in the response identifies the new file
                            JSONArray arrItems = new JSONArray(strItemIds);
                            for (int i = 0; i < arrItems.length(); i++) {
                                JSONObject item = arrItems.getJSONObject(i);
                                if (i == 0) {
                                    file.setItemId(item.getString("item_id"));
                                    if (callback != null) {
                                        callback.onCompleted(file);
                                    }
                                    return;
                                } else {
                                    String pageId = item.getString("item_id");
                                    page.setItemId(pageId);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Reached when the array is empty or a JSONException occurs; the
                        // response's error code goes out with a fixed message.
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), "Invalid Reponse!");
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    /**
     * Same listener handling as resetSharingState, without touching the sharing flags.
     */
    private void clearPresentingListener() {
        if (presentingListener != null) {
            presentingListener.onStopped();
            presentingListener = null;
        }
    }

    /**
     * Requests presenter rights only when not presenter already; auto matters only when that
     * request is made, and both callers pass false.
     */
    private void ensurePresenter(boolean auto, final AsyncCallbacks.Callback<Boolean> callback) {
        if (sessionInteractor.isPresenter() == false) {
            sessionInteractor.setPresenterToSelf(auto, callback);
        } else {
            callback.onCompleted(true);
        }
    }

    /**
     * Ends any annotation in progress and unhooks this object as the fragment's listener before
     * dropping the reference, so the fragment no longer calls back here.
     */
    private void releaseSharingFragment() {
        if (sharingFragment != null) {
            sharingFragment.finishAnnotating();
            sharingFragment.setShareListener((ShareListener) null);
            sharingFragment = null;
        }
    }

    @Override
    public void setUndoEnabled(boolean enabled) {
        if (toolProvider != null) {
            toolProvider.setUndoEnabled(enabled);
        }
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        // This forwards to setRedoEnabled on the tool. It does nothing until the tool exists.
        if (toolProvider != null) {
            toolProvider.setRedoEnabled(enabled);
        }
    }

    /**
     * Reconnect events leave the sharing state unchanged.
     */
    @Override
    public void onSessionReconnecting() {
    }

    @Override
    public void onSessionReconnected() {
    }

    @Override
    public void onSessionReconnectFailed() {
    }

    @Override
    public Page2 getCurrentPage() {
        return pendingPages.size() > 0 ? (Page2) pendingPages.get(pendingPages.size() - 1) :
                (sessionInteractor == null ? null : sessionInteractor.getSharingPage());
    }

    @Override
    public void onPageChanged(Page2 page) {
        if (sessionInteractor == null) {
            Log.e(TAG, "onPageSelected mSessionInteractor is null!");
            return;
        }
        if (page != null) {
            // switchToPage is sent only when the page differs from the session's current page. No
            // callback is given, so errors are ignored.
            if (sessionInteractor.getSharingPage() == null || !page.equals(sessionInteractor.getSharingPage())) {
                sessionInteractor.switchToPage(page.getItemId(), null);
            }
        }
    }

    @Override
    public void moveLaserPointer(String pageId, long px, long py) {
        // Subject to the same 200 ms throttle as other laser pointer moves.
        if (sessionInteractor != null) {
            notifyLaserPointerMoved(pageId, px, py);
        }
    }

    @Override
    public void clearLaserPointer(String pageId) {
        notifyLaserPointerCleared(pageId);
    }

    /**
     * This and the fragment callbacks below are forwarded to eventListener with this controller as
     * the source, and dropped when no listener is set.
     */
    @Override
    public void requestImage() {
        if (eventListener != null) {
            eventListener.onImageRequested(this);
        }
    }

    @Override
    public void requestSignature() {
        if (eventListener != null) {
            eventListener.onSignatureRequested(this);
        }
    }

    @Override
    public void addShape(RectF rectF, com.belrazo.binder.ui.annotation.model.AnnotationTool shapeDrawStyle, boolean isMultipleSelect) {
        if (eventListener != null) {
            eventListener.onShapeSelected(this, rectF, shapeDrawStyle, isMultipleSelect);
        }
    }

    @Override
    public void onSelectionCleared() {
        if (eventListener != null) {
            eventListener.onSelectionCleared(this);
        }
    }

    @Override
    public void addAnnotation(Object tag) {
        if (eventListener != null) {
            eventListener.onAnnotationAdded(this, tag);
        }
    }

    @Override
    public void editAnnotation(Object tag) {
        if (eventListener != null) {
            eventListener.onAnnotationEditRequested(this, tag);
        }
    }

    @Override
    public void setPlayIndicatorVisible(boolean isShow, RectF rectF) {
        if (eventListener != null) {
            eventListener.onPlayIndicatorVisibilityChanged(this, isShow, rectF);
        }
    }

    /**
     * Reports the session's presenter status. After cleanup this reports false.
     */
    private boolean isPresenter() {
        return sessionInteractor != null ? sessionInteractor.isPresenter() : false;
    }

    @Override
    public void end(final Callback<Void> callback) {
        Log.w(TAG, "endShare callback=" + callback);
        logToSession("endShare mComponentValid=" + isComponentValid);

        if (!isComponentValid) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(TAG, "Component invalid already");
            return;
        }

        // The fragment is released before the presenter request, so it is detached even when that
        // request fails.
        releaseSharingFragment();
        ensurePresenter(false, new AsyncCallbacks.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean response) {
                stop(callback);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (callback != null) {
                    callback.onFailed(MeetErrorImpl.create(770));
                }
                Log.e(TAG, "Failed to get presenter privilege and error code is " + errCode + ", error message is " + errMsg);
            }
        });
    }
}
