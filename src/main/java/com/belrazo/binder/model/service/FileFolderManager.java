/*
 * Turns folder, file, page and signature operations on the bound binder into JSON requests for the
 * shared SDK client. Most one-shot operations give a request a fresh UUID, send it with
 * sendRequestWithHandler, and forward a SUCCESS reply to the callback's onCompleted and any other
 * result to onError. The three list subscriptions instead register a ProgressHandler under a
 * stored request id and send a long request. For each, onProgress replies build the list handed to
 * the caller's callback, and onResponse replies become add, update and delete events for the
 * listeners given to init. The file and signature handlers share the filesById and signaturesById
 * caches, and file handling also reads parentFolder, which subscribeFiles sets. cleanup
 * unregisters all three subscriptions.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.BelrazoSdk.ProgressHandler;
import com.belrazo.isdk.BelrazoSdk.ResponseHandler;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Sends folder, file, page and signature requests for one binder through the SDK client, and keeps
 * up to three list subscriptions open, one per kind. init must run first, because
 * nearly every request reads binder's object id. Without it those calls throw
 * NullPointerException.
 */
public class FileFolderManager implements SignatureManager {
    private static final String TAG = FileFolderManager.class.getSimpleName();
    /**
     * Read once by the field initializer when the manager is constructed. Every request,
     * subscription and unregistration in this class goes through this one client instance.
     */
    private BelrazoSdk client = SdkProvider.getClient();
    /**
     * Set only by init. Its object id becomes the object id of nearly every request, and of every
     * Folder2, BinderFile, Page2 and SignatureFile built from a reply.
     */
    private Binder2 binder;
    // callback or listener
    private FileFolderListener fileFolderListener;
    /**
     * Gets signature add, update and delete events from handleSignatureFilesUpdate. Unlike
     * fileFolderListener, cleanup leaves it in place.
     */
    private FolderSubscriptionListener signatureListener;
    // request ID
    private String folderRequestId, fileRequestId, signatureRequestId;
    /**
     * The folder last passed to subscribeFiles, possibly null. handleFilesUpdate uses it to decide
     * which newly added files get cached, and deleteFolder uses it as the request item id.
     */
    private Folder2 parentFolder;
    /**
     * Files of the current file subscription, keyed by item id. It is filled by list replies and
     * by ADD updates, and consulted by every other file operation in handleFilesUpdate, so an
     * entry whose id is absent here is ignored. subscribeFiles clears it only when the parent
     * folder reference changes.
     */
    private Map<String, BinderFile> filesById = new HashMap<String, BinderFile>();

    /**
     * Signature files keyed by item id, rebuilt from scratch on every subscribeSignatureFiles.
     */
    private Map<String, SignatureFile> signaturesById = new HashMap<String, SignatureFile>();

    /**
     * Only stores the three references and sends nothing. Calling it again rebinds later requests
     * to another binder, but open subscriptions, both caches and parentFolder keep their current
     * contents.
     */
    @Override
    public void init(Binder2 binder, FileFolderListener fileFolderCallback, FolderSubscriptionListener signatureFileCallback) {
        this.binder = binder;
        this.fileFolderListener = fileFolderCallback;
        this.signatureListener = signatureFileCallback;
    }

    /**
     * Keeps at most one folder subscription. A previous one is dropped before a new one opens
     * under a fresh UUID. onProgress replies go through handleFoldersResponse to callback, and
     * onResponse replies go through handleFoldersUpdate to fileFolderListener.
     */
    @Override
    public void subscribeSubFolders(Folder2 parent, final Callback<List<Folder2>> callback) {
        // The old id must be unregistered before folderRequestId is overwritten a few lines below.
        // Otherwise its handler would stay registered with no stored id left to remove it.
        cancelFolderSubscription();
        // build the request
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        folderRequestId = UUID.randomUUID().toString();
        // The handler is registered under the new id before sendLongRequest sends the request, so a reply
        // cannot arrive ahead of its handler.
        client.registerSubscribeListener(folderRequestId, new ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String action) {
                handleFoldersResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String action) {
                handleFoldersUpdate(response);
            }
        });
        req.setRequestId(folderRequestId);
        // A null parent sends the request with no item id at all. A non-null parent contributes
        // only its item id.
        if (parent != null) {
            req.setItemId(parent.getItemId());
        }
        // Throws NullPointerException if init has not run, because binder is still null here.
        req.setObjectId(binder.getObjectId());
        req.setSubscribed(true);
        // The property value is the only body difference among the three subscriptions: "folders"
        // here, "files" and "signatures" in the sibling methods. subscribeSignatureFiles also
        // sends no item id.
        req.putData("property", "folders");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        client.sendLongRequest(req);
    }

    /**
     * Same subscription pattern as subscribeSubFolders. It also resets the file cache when the
     * folder changes, and records the folder for later update handling.
     */
    @Override
    public void subscribeFiles(Folder2 parent, final Callback<List<BinderFile>> callback) {
        // find different parent folder
        if (parent != this.parentFolder || (parent != null && !parent.equals(parentFolder))) {
            filesById.clear();
        }
        // set the parent folder
        this.parentFolder = parent;
        // cancel previous subscription
        cancelFileSubscription();
        // build the request
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        fileRequestId = UUID.randomUUID().toString();
        // Replies under the new id reach the caller's callback through handleFilesResponse and
        // fileFolderListener through handleFilesUpdate.
        client.registerSubscribeListener(fileRequestId, new ProgressHandler() {

            @Override
            public void onProgress(JsonResponse response, String action) {
                handleFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String action) {
                handleFilesUpdate(response);
            }

        });
        req.setRequestId(fileRequestId);
        if (parent != null) {
            req.setItemId(parent.getItemId());
        }
        req.setObjectId(binder.getObjectId());
        req.setSubscribed(true);
        // The file subscription sends the parent's item id, when present, exactly as the folder
        // subscription does. Only this property value differs.
        req.putData("property", "files");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);
        client.sendLongRequest(req);
    }

    /**
     * Opens a single signature subscription for the whole binder, with no folder item id. Unlike
     * subscribeFiles, it empties its cache on every call, whatever the previous state.
     */
    @Override
    public void subscribeSignatureFiles(final Callback<List<SignatureFile>> callback) {
        // clear previous signature files
        signaturesById.clear();
        // cancel previous subscription
        cancelSignatureSubscription();
        // build the request
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        signatureRequestId = UUID.randomUUID().toString();
        // onProgress replies fill signaturesById and reach callback. onResponse replies are
        // matched against that map and reach signatureListener.
        client.registerSubscribeListener(signatureRequestId, new ProgressHandler() {

            @Override
            public void onProgress(JsonResponse response, String action) {
                handleSignatureFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String action) {
                handleSignatureFilesUpdate(response);
            }

        });
        req.setRequestId(signatureRequestId);
        req.setObjectId(binder.getObjectId());
        req.setSubscribed(true);
        req.putData("property", "signatures");
        Log.i(TAG, "subscribeSignatureFiles(), req={}", req);
        client.sendLongRequest(req);
    }

    /**
     * An empty or null name throws synchronously, before anything is sent, so callback is never
     * invoked in that case. A null parent creates the folder without a request item id.
     */
    @Override
    public void createFolder(String name, Folder2 parent, final Callback<Folder2> callback) {
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }
        JsonRequest req = new JsonRequest("CREATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", name);
        if (parent != null) {
            req.setItemId(parent.getItemId());
        }
        client.sendRequestWithHandler(req, new ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String action) {
                ResultType code = response.getResultType();
                // On SUCCESS the callback receives a Folder2 carrying only the reply's folder_id
                // and the bound binder's object id. If the reply has no data, the callback
                // receives null.
                if (code == ResultType.SUCCESS) {
                    Folder2 newFolder = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String newId = data.getString("folder_id");
                        newFolder = new Folder2();
                        newFolder.setItemId(newId);
                        newFolder.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(newFolder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Both checks throw synchronously, before any request, so callback is not called for a null
     * folder or an empty name. The folder is named by its item id in the request, and success
     * reports null.
     */
    @Override
    public void renameFolder(Folder2 folder, String newName, final Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }
        JsonRequest req = new JsonRequest("UPDATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", newName);
        req.setItemId(folder.getItemId());
        client.sendRequestWithHandler(req, new ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String action) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * Sends DELETE_FOLDER for folder, with recursively passed through unchanged. The item id comes
     * from parentFolder, the folder last given to subscribeFiles, not from folder itself. It is
     * left out when parentFolder is null.
     */
    @Override
    public void deleteFolder(Folder2 folder, boolean recursively, final Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }
        JsonRequest req = new JsonRequest("DELETE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        if (parentFolder != null) {
            req.setItemId(parentFolder.getItemId());
        }
        req.setObjectId(binder.getObjectId());
        // The folder to delete travels in the data as folder_id, separately from the request item
        // id that the javadoc describes.
        req.putData("folder_id", folder.getItemId());
        req.putData("recursively", recursively);
        client.sendRequestWithHandler(req, new ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String action) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }

        });
    }

    /**
     * A null destBinder makes the copy target the bound binder itself: its object id stands in as
     * the destination board id. Otherwise the Userboard's board id is used. Both paths end in
     * copyFilesWithBinderId.
     */
    @Override
    public void copyFiles(List<BinderFile> files, Userboard destBinder, Folder2 destFolder, Callback<Void> callback) {
        if (destBinder != null) {
            copyFilesWithBinderId(files, destBinder.getBoardId(), destFolder, callback);
        } else {
            copyFilesWithBinderId(files, binder.getObjectId(), destFolder, callback);
        }
    }

    /**
     * A null or empty file list, or an empty destBinderId, only logs a warning and returns, so
     * callback is never called and the caller gets no result.
     */
    @Override
    public void copyFilesWithBinderId(List<BinderFile> files, String destBinderId, Folder2 destFolder, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }
        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }
        // A new BoardManager is made per call. Its release runs after the copy reply, whatever the
        // outcome.
        final BinderController interactor = new BoardManager();
        // The binder loaded is the source binder, this manager's own, not the destination named by
        // destBinderId. Nothing here waits for that load before the copy request is sent.
        interactor.loadBinderById(binder.getObjectId(), null);
        // build the request
        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (destFolder != null) {
            req.putData("to_folder_id", destFolder.getItemId());
        }
        req.putData("to_board_id", destBinderId);
        // Null entries are skipped here, unlike in the other list-taking methods. For example, [a,
        // null, b] sends ["a", "b"]. A list holding only nulls still sends an empty files array.
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            if (file != null) {
                fileIds.add(file.getItemId());
            }
        }
        req.putData("files", fileIds);
        Log.i(TAG, "copyFilesWithBinderId(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
                interactor.release();
            }
        });
    }

    /**
     * A null file only logs and returns, while an empty newName throws. In neither case is
     * callback called. The request uses the file's own object id rather than the bound binder's.
     */
    @Override
    public void renameFile(BinderFile file, String newName, final Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "renameFile(), < file> cannot be empty!");
            return;
        }
        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }
        JsonRequest req;
        // Signature files and other files use different request types and different data keys for
        // the name: UPDATE_BOARD_SIGNATURE with "name", versus FILE_PAGE with "new_name". The two
        // instanceof checks must stay in step.
        if (file instanceof SignatureFile) {
            req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        } else {
            req = new JsonRequest("FILE_PAGE");
        }
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getItemId());
        req.setObjectId(file.getObjectId());
        if (file instanceof SignatureFile) {
            req.putData("name", newName);
        } else {
            req.putData("new_name", newName);
        }
        Log.i(TAG, "renameFile(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null or empty list logs and returns without calling callback. Every entry must be
     * non-null, because its item id is read without a check.
     */
    @Override
    public void deleteFiles(List<BinderFile> files, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // The silent flag is set only when the client reports the bound binder through
        // isBinderOff. Otherwise the request is sent unflagged.
        if (client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getItemId());
        }
        req.putData("files", fileIds);
        Log.i(TAG, "deleteFiles(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * file must be non-null, since its item id is read directly. The server receives it as a
     * one-element files list, in the same shape deleteFiles uses.
     */
    @Override
    public void cancelUploadFile(BinderFile file, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CANCEL_UPLOAD_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        List<String> fileIds = new ArrayList<String>();
        fileIds.add(file.getItemId());
        req.putData("files", fileIds);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * The destination board is destBinder's board id, or the bound binder's object id when
     * destBinder is null. to_folder_id is sent only for a non-null destFolder. Unlike
     * copyFilesWithBinderId, no BoardManager is loaded, and entries are not null-checked.
     */
    @Override
    public void moveFiles(List<BinderFile> files, Folder2 destFolder, Userboard destBinder, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }
        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (destFolder != null) {
            req.putData("to_folder_id", destFolder.getItemId());
        }
        if (destBinder != null) {
            req.putData("to_board_id", destBinder.getBoardId());
        } else {
            req.putData("to_board_id", binder.getObjectId());
        }
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getItemId());
        }
        req.putData("files", fileIds);
        Log.i(TAG, "moveFiles(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * An empty list returns silently, while an empty name throws. The ids are sent in the
     * iteration order of files, so the caller's list order is the order the request carries.
     */
    @Override
    public void mergeFiles(List<BinderFile> files, final String newFileName, final Callback<Void> callback) {
        if (files == null || files.isEmpty()) {
            Log.w(TAG, "mergeFiles(), <files> cannot be empty!");
            return;
        }
        if (StringUtils.isEmpty(newFileName)) {
            throw new IllegalArgumentException("<newFileName> must not be empty!");
        }
        JsonRequest req = new JsonRequest("BOARD_MERGE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        List<String> fileIds = new ArrayList<String>();
        for (BinderFile file : files) {
            fileIds.add(file.getItemId());
        }
        req.putData("files", fileIds);
        req.putData("new_file_name", newFileName);
        Log.i(TAG, "mergeFiles(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null folder logs and returns without calling callback. The reply goes through
     * handlePublicUrlResponse, which hands the three URLs to StatusCallback.onResult.
     */
    @Override
    public void requestFolderPublicViewUrl(Folder2 folder, final StatusCallback callback) {
        if (folder == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        // Only this one folder id is sent. No files or pages keys appear in this request.
        req.putData("folders", Arrays.asList(folder.getItemId()));
        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handlePublicUrlResponse(response, callback);
            }
        });
    }

    @Override
    public void requestFilePublicViewUrl(BinderFile file, final StatusCallback callback) {
        // file must not be null. It becomes a one-element list whose entry requestPublicViewUrl
        // dereferences.
        List<BinderFile> files = Arrays.asList(file);
        requestPublicViewUrl(files, null, callback);
    }

    /**
     * Each list is optional: a null list leaves its key out, but an empty list still sends an
     * empty array. When both are null, the request carries neither key. Entries must be non-null.
     */
    @Override
    public void requestPublicViewUrl(List<BinderFile> files, List<Page2> pages, final StatusCallback callback) {
        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (files != null) {
            List<String> fileIds = new ArrayList<String>();
            for (BinderFile file : files) {
                fileIds.add(file.getItemId());
            }
            req.putData("files", fileIds);
        }
        if (pages != null) {
            List<String> pageIds = new ArrayList<String>();
            for (Page2 page : pages) {
                pageIds.add(page.getItemId());
            }
            req.putData("pages", pageIds);
        }
        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handlePublicUrlResponse(response, callback);
            }
        });
    }

    /**
     * Emails public URLs. Null or empty id lists are left out. recipents is sent as given. message
     * is added only when StringUtils.isNotEmpty(emailNote) holds.
     */
    @Override
    public void emailPublicViewUrl(List<Folder2> folders, List<BinderFile> files, List<Page2> pages, List<String> recipents,
                                       String emailNote, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());

        if (folders != null && !folders.isEmpty()) {
            List<String> folderIds = new ArrayList<String>();
            for (Folder2 f : folders) {
                folderIds.add(f.getItemId());
            }
            req.putData("folders", folderIds);
        }

        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<String>();
            for (BinderFile file : files) {
                fileIds.add(file.getItemId());
            }
            req.putData("files", fileIds);
        }

        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<String>();
            for (Page2 p : pages) {
                pageIds.add(p.getItemId());
            }
            req.putData("pages", pageIds);
        }

        req.putData("emails", recipents);

        if (StringUtils.isNotEmpty(emailNote)) {
            req.putData("message", emailNote);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null or empty list logs and returns without calling callback. Each page must be non-null,
     * because its item id is read unchecked.
     */
    @Override
    public void deletePages(List<Page2> pages, final Callback<Void> callback) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "deletePages(), <pages> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("BOARD_DELETE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        List<String> pageIds = new ArrayList<String>();
        for (Page2 page : pages) {
            pageIds.add(page.getItemId());
        }
        req.putData("pages", pageIds);
        Log.i(TAG, "deletePages(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only the file's first page is rotated, by delegating to rotatePage. A null first page is
     * logged there. No callback exists, so a failure shows up only in the log.
     */
    @Override
    public void rotateFile(BinderFile file, long degree) {
        if (file == null) {
            Log.w(TAG, "rotateFile(), < file> cannot be null!");
            return;
        }

        // degree is forwarded unchanged and unvalidated, so for example 90 is sent as rotate 90.
        rotatePage(file.getFirstPage(), degree);
    }

    /**
     * Checks null, then page type, and only then sends UPDATE_PAGE with the page's own object id.
     * Server errors are logged and not reported to any caller.
     */
    public void rotatePage(Page2 page, long degree) {
        if (page == null) {
            Log.w(TAG, "rotatePage(), <page> cannot be null!");
            return;
        }
        if (!isRotatable(page)) {
            Log.w(TAG, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getItemId());
        req.setObjectId(page.getObjectId());
        req.putData("rotate", degree);
        Log.i(TAG, "rotatePage(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code != ResultType.SUCCESS) {
                    Log.e(TAG, "rotatePage(), errorCode={}, message={}", response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends one independent UPDATE_PAGE per page. A null or non-rotatable page is skipped with a
     * warning while the rest are still sent, so a partial rotation is possible.
     */
    public void rotatePages(List<Page2> pages, long degree) {
        if (pages == null || pages.isEmpty()) {
            Log.w(TAG, "rotatePages(), <pages> cannot be empty!");
            return;
        }
        for (Page2 page : pages) {
            rotatePage(page, degree);
        }
    }

    /**
     * Moves pages within the bound binder's own user board, with no target folder and with
     * annotations and comments not copied, under newName as the file name. An empty newName makes
     * movePages return without calling callback.
     */
    @Override
    public void movePagesToNewFile(List<Page2> pages, String newName, final Callback<Void> callback) {
        // If the bound binder has no user board, getUserBoard's null makes movePages log and
        // return, again without calling callback.
        movePages(pages, null, binder.getUserBoard(), false, false, newName, callback);
    }

    /**
     * Delegates with a null file name, so the copy request carries no new_file_name.
     */
    @Override
    public void copyPages(List<Page2> pages, Userboard binder, Folder2 folder, boolean withAnnotations, boolean withComments,
                            final Callback<Void> callback) {
        copyPages(pages, binder, folder, withAnnotations, withComments, null, callback);
    }

    /**
     * A null pages or binder logs and returns without calling callback. new_file_name is sent only
     * when StringUtils.isEmpty(newFileName) is false.
     */
    public void copyPages(List<Page2> pages, Userboard binder, Folder2 folder, boolean withAnnotations, boolean withComments, String newFileName, final Callback<Void> callback) {
        if (pages == null || binder == null) {
            Log.w(TAG, "copyPages(), <pages> or <binder> cannot be null");
            return;
        }
        JsonRequest req = new JsonRequest("BOARD_COPY_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        // The request object id is the source binder, the field reached through this. The
        // destination board id comes from the binder parameter that shadows it.
        req.setObjectId(this.binder.getObjectId());
        List<String> pageIds = new ArrayList<String>();
        for (Page2 page : pages) {
            pageIds.add(page.getItemId());
        }
        req.putData("pages", pageIds);
        if (folder != null) {
            req.putData("to_folder_id", folder.getItemId());
        }
        req.putData("to_board_id", binder.getBoardId());
        req.putData("copy_annotations", withAnnotations);
        req.putData("copy_comments", withComments);
        if (!StringUtils.isEmpty(newFileName)) {
            req.putData("new_file_name", newFileName);
        }
        Log.i(TAG, "copyPages(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Moves pages into the board of the binder parameter, which shadows the field. Unlike
     * copyPages, a name check failing on newFileName stops the request.
     */
    @Override
    public void movePages(List<Page2> pages, Folder2 folder, Userboard binder, boolean withAnnotations, boolean withComments, String newFileName, final Callback<Void> callback) {
        if (pages == null || binder == null || StringUtils.isEmpty(newFileName)) {
            Log.w(TAG, "movePages(), <pages>, <binder> or <newFileName> cannot be null!");
            return;
        }
        JsonRequest req = new JsonRequest("BOARD_MOVE_PAEG");
        req.setRequestId(UUID.randomUUID().toString());
        // Source and destination come from different binders here too: the field's object id
        // identifies where the pages are, and the parameter's board id goes in to_board_id.
        req.setObjectId(this.binder.getObjectId());
        req.putData("to_board_id", binder.getBoardId());
        req.putData("new_file_name", newFileName);
        req.putData("copy_comments", withComments);
        req.putData("copy_annotations", withAnnotations);
        List<String> pageIds = new ArrayList<String>();
        for (Page2 page : pages) {
            pageIds.add(page.getItemId());
        }
        req.putData("pages", pageIds);
        if (folder != null) {
            req.putData("to_folder_id", folder.getItemId());
        }
        Log.i(TAG, "movePages(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Cancelling twice is harmless, because each cancel method ignores a null id. Only
     * fileFolderListener is cleared. binder, signatureListener, both caches and parentFolder
     * remain, so subscribe methods still work afterwards.
     */
    @Override
    public void cleanup() {
        cancelFolderSubscription();
        cancelFileSubscription();
        cancelSignatureSubscription();

        this.fileFolderListener = null;
    }

    /**
     * A null json logs and returns without calling callback. On success, folder ids come from a
     * string array under "data", not from a data list. A missing array yields an empty list.
     * Unlike files, folders are not cached.
     */
    private void handleFoldersResponse(JsonResponse json, final Callback<List<Folder2>> callback) {
        if (json == null) {
            Log.w(TAG, "handleFoldersResponse(), no response content!");
            return;
        }
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Folder2> folders = new ArrayList<Folder2>();
            // Each id becomes a fresh Folder2 holding only its item id and the bound binder's
            // object id. No name or other fields are filled in.
            String[] folderIds = json.getStringArray("data");
            if (folderIds != null) {
                for (String folderId : folderIds) {
                    Folder2 folder = new Folder2();
                    folder.setItemId(folderId);
                    folder.setObjectId(binder.getObjectId());
                    folders.add(folder);
                }
            }
            if (callback != null) {
                callback.onCompleted(folders);
            }
        } else {
            if (callback != null) {
                callback.onError(json.getErrorCode(), json.getErrorDescription());
            }
        }
    }

    /**
     * Each entry under folders carries an id and an operation. Entries with any other operation
     * are dropped. For example, a reply with entries a ADD, b DELETE and c MOVE calls
     * onFoldersAdded with a and onFoldersDeleted with b, and c is dropped. Non-success replies are
     * ignored silently.
     */
    private void handleFoldersUpdate(JsonResponse json) {
        if (json == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Folder2> updatedArray = new ArrayList<Folder2>();
            List<Folder2> addedArray = new ArrayList<Folder2>();
            List<Folder2> deletedArray = new ArrayList<Folder2>();
            JsonData data = json.getData();
            if (data != null) {
                List<JsonData> foldersData = data.getDataList("folders");
                if (foldersData != null) {
                    for (JsonData folderData : foldersData) {
                        String folderId = folderData.getString("id");
                        // A new Folder2 is built for every entry, so the objects passed to the
                        // listener are never the same instances the list callback received.
                        Folder2 folder = new Folder2();
                        folder.setItemId(folderId);
                        folder.setObjectId(binder.getObjectId());

                        String operation = folderData.getString("operation");
                        if ("ADD".equals(operation)) {
                            addedArray.add(folder);
                        } else if ("UPDATE".equals(operation)) {
                            updatedArray.add(folder);
                        } else if ("DELETE".equals(operation)) {
                            deletedArray.add(folder);
                        }
                    }
                }
            }

            // Listener calls always follow this order, added then updated then deleted, and only
            // for non-empty groups. With no listener set, the whole update is dropped.
            if (fileFolderListener != null) {
                if (!addedArray.isEmpty()) {
                    fileFolderListener.onFoldersAdded(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    fileFolderListener.onFoldersUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    fileFolderListener.onFoldersDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Unlike the folder and file list handlers, signatures are read from a data list under
     * "signatures", each entry's id field. Every one is cached, so later updates can find the same
     * objects.
     */
    private void handleSignatureFilesResponse(JsonResponse json, final Callback<List<SignatureFile>> callback) {
        if (json == null) {
            Log.w(TAG, "handleSignatureFilesResponse(), no response content!");
            return;
        }
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            List<SignatureFile> files = new ArrayList<SignatureFile>();

            JsonData data = json.getData();
            if (data != null) {
                List<JsonData> filesData = data.getDataList("signatures");
                if (filesData != null) {
                    for (JsonData fileData : filesData) {
                        String fileId = fileData.getString("id");
                        SignatureFile file = new SignatureFile();
                        file.setItemId(fileId);
                        file.setObjectId(binder.getObjectId());
                        files.add(file);
                        // A duplicate id overwrites the earlier map entry, while the list keeps
                        // both objects. For example, ids s1, s1 produce a two-element list, but
                        // the map holds only the second object.
                        signaturesById.put(fileId, file);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(json.getErrorCode(), json.getErrorDescription());
            }
        }
    }

    private void handleSignatureFilesUpdate(JsonResponse json) {
        if (json == null) {
            Log.w(TAG, "handleSignatureFilesUpdate(), no response content!");
            return;
        }
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            // The lists are created lazily, so null means no entry of that kind arrived. The
            // listener checks below treat null and empty alike.
            List<SignatureFile> fileUpdatedArray = null;
            List<SignatureFile> fileAddedArray = null;
            List<SignatureFile> fileDeletedArray = null;
            JsonData data = json.getData();
            if (data != null) {
                List<JsonData> filesData = data.getDataList("signatures");
                if (filesData != null) {
                    for (JsonData fileData : filesData) {
                        String fileId = fileData.getString("id");
                        String operation = fileData.getString("operation");
                        if ("ADD".equals(operation)) {
                            // first check if this file has been added
                            // previously
                            SignatureFile file = signaturesById.get(fileId);
                            if (file == null) {
                                file = new SignatureFile();
                                file.setItemId(fileId);
                                file.setObjectId(binder.getObjectId());
                                signaturesById.put(fileId, file);
                            }

                            if (fileAddedArray == null) {
                                fileAddedArray = new ArrayList<SignatureFile>();
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE and DELETE are reported only for ids present in
                            // signaturesById. Others are dropped. DELETE does not remove the id
                            // from the map, so a later ADD for it returns the same object.
                            SignatureFile file = signaturesById.get(fileId);
                            if (file != null) {
                                if (fileUpdatedArray == null) {
                                    fileUpdatedArray = new ArrayList<SignatureFile>();
                                }
                                fileUpdatedArray.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            SignatureFile file = signaturesById.get(fileId);
                            if (file != null) {
                                if (fileDeletedArray == null) {
                                    fileDeletedArray = new ArrayList<SignatureFile>();
                                }
                                fileDeletedArray.add(file);
                            }
                        }
                    }
                }
            }
            // Events are delivered in the order added, updated, deleted, and only while
            // signatureListener is set.
            if (signatureListener != null) {
                if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                    signatureListener.onSignatureFilesAdded(fileAddedArray);
                }
                if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                    signatureListener.onSignatureFilesUpdated(fileUpdatedArray);
                }
                if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                    signatureListener.onSignatureFilesDeleted(fileDeletedArray);
                }
            }
        }
    }

    // the callback for the subscription of file list in this folder
    private void handleFilesResponse(JsonResponse json, final Callback<List<BinderFile>> callback) {
        if (json == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!");
            return;
        }
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            List<BinderFile> files = new ArrayList<BinderFile>();
            // File ids come from the "data" string array, as folder ids do. Each new BinderFile is
            // cached, replacing any object with the same id. Entries from earlier replies stay in
            // the map when subscribeFiles kept it.
            String[] fileIds = json.getStringArray("data");
            if (fileIds != null) {
                for (String fileId : fileIds) {
                    BinderFile file = new BinderFile();
                    file.setItemId(fileId);
                    file.setObjectId(binder.getObjectId());
                    files.add(file);
                    filesById.put(fileId, file);
                }
            }
            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(json.getErrorCode(), json.getErrorDescription());
            }
        }
    }

    /**
     * Handles file operations ADD, UPDATE and DELETE, and page operations PAGE_CREATE, PAGE_UPDATE
     * and PAGE_DELETE. All but ADD act only when the entry's file id is in filesById. Page entries
     * produce new Page2 objects built from page_id and the binder's object id, and they are not
     * attached to the file.
     */
    private void handleFilesUpdate(JsonResponse json) {
        if (json == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!");
            return;
        }
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            List<BinderFile> fileUpdatedArray = null;
            List<BinderFile> fileAddedArray = null;
            List<BinderFile> fileDeletedArray = null;
            List<Page2> pageUpdatedArray = null;
            List<Page2> pageAddedArray = null;
            List<Page2> pageDeletedArray = null;
            JsonData data = json.getData();
            if (data != null) {
                List<JsonData> filesData = data.getDataList("files");
                if (filesData != null) {
                    for (JsonData fileData : filesData) {
                        String fileId = fileData.getString("id");
                        String operation = fileData.getString("operation");
                        if ("ADD".equals(operation)) {
                            // first check if this file has been added
                            // previously
                            BinderFile file = filesById.get(fileId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setItemId(fileId);
                                file.setObjectId(binder.getObjectId());
                                // A new file is cached only when it lies in parentFolder, yet it
                                // is reported as added either way. So an ADD for a file outside
                                // the folder still reaches onFilesAdded, but later UPDATE or
                                // DELETE entries for its id are dropped.
                                if (file.isInFolder(parentFolder)) {
                                    filesById.put(fileId, file);
                                }
                            }

                            if (fileAddedArray == null) {
                                fileAddedArray = new ArrayList<BinderFile>();
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFile file = filesById.get(fileId);
                            if (file != null) {
                                if (fileUpdatedArray == null) {
                                    fileUpdatedArray = new ArrayList<BinderFile>();
                                }
                                // The file is listed as updated before the event is examined, so
                                // an UPDATE without an event, or with an unrecognised event, is
                                // still reported.
                                fileUpdatedArray.add(file);

                                // The event data mutates the cached BinderFile in place, so any
                                // holder of that object, including the list returned to the
                                // subscribe callback, sees the new status and progress.
                                JsonData eventData = fileData.getData("event");
                                if (eventData != null) {
                                    String eventName = eventData.getString("name");
                                    if ("FILE_UPLOAD".equals(eventName)) {
                                        String uploadStatus = eventData
                                                .getString("upload_status");
                                        // UPLOADING sets status 10 and copies progress, cast from
                                        // double to float, so 42.5 is stored as 42.5f. DONE sets
                                        // status 30 with progress 100. ERROR sets status 40 and
                                        // leaves progress as it was. Any other upload_status
                                        // changes nothing.
                                        if ("UPLOADING".equals(uploadStatus)) {
                                            float progress = (float) eventData
                                                    .getDouble("progress");
                                            file.setStatus(10);
                                            file.setProgress(progress);
                                        } else if ("DONE".equals(uploadStatus)) {
                                            file.setStatus(30);
                                            file.setProgress(100.0F);
                                        } else if ("ERROR".equals(uploadStatus)) {
                                            file.setStatus(40);
                                        }
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFile file = filesById.get(fileId);
                            if (file != null) {
                                if (fileDeletedArray == null) {
                                    fileDeletedArray = new ArrayList<BinderFile>();
                                }
                                fileDeletedArray.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            BinderFile file = filesById.get(fileId);
                            if (file != null) {
                                // the page is added to this file
                                if (pageAddedArray == null) {
                                    pageAddedArray = new ArrayList<Page2>();
                                }
                                // The page's object id is the bound binder's. Only the page id
                                // from this entry is kept, not which file it belongs to.
                                String pageId = fileData.getString("page_id");
                                Page2 page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageAddedArray.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            BinderFile file = filesById.get(fileId);
                            if (file != null) {
                                // a page of this file is updated
                                if (pageUpdatedArray == null) {
                                    pageUpdatedArray = new ArrayList<Page2>();
                                }
                                String pageId = fileData.getString("page_id");
                                Page2 page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageUpdatedArray.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            BinderFile file = filesById.get(fileId);
                            if (file != null) {
                                // the page is deleted
                                if (pageDeletedArray == null) {
                                    pageDeletedArray = new ArrayList<Page2>();
                                }
                                String pageId = fileData.getString("page_id");
                                Page2 page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageDeletedArray.add(page);
                            }
                        }

                        // Both thumbnail flags are read for every entry, whatever its operation,
                        // but neither changes the file or produces an event.
                        if (fileData.getBoolean("file_thumbnail_changed")) {
                            // this file's thumbnail changed; nothing is done here
                        }
                        if (fileData.getBoolean("page_thumbnail_changed")) {
                            // this file's page's thumbnail changed; nothing is done here
                        }
                    }
                }
            }

            // With no listener set, events are dropped, but the cache additions and status changes
            // above have already taken place.
            if (fileFolderListener != null) {
                // Reorder flags are read even when no file entries came in. onFileOrderChanged gets
                // null, not parentFolder.
                if (data != null && data.getBoolean("file_order_update")) {
                    // file order updated
                    fileFolderListener.onFileOrderChanged(null);
                }
                // Like the file order flag, this is read from the reply data itself rather than
                // from any file entry. onPageOrderChanged gets no arguments at all.
                if (data != null && data.getBoolean("page_order_update")) {
                    fileFolderListener.onPageOrderChanged();
                }

                // The full notification order is file order, page order, files added, updated and
                // deleted, then pages added, updated and deleted. Each fires only for a non-empty
                // group.
                if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                    fileFolderListener.onFilesAdded(fileAddedArray);
                }
                if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                    fileFolderListener.onFilesUpdated(fileUpdatedArray);
                }
                if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                    fileFolderListener.onFilesDeleted(fileDeletedArray);
                }

                if (pageAddedArray != null && !pageAddedArray.isEmpty()) {
                    // notify page added
                    fileFolderListener.onPagesAdded(pageAddedArray);
                }
                if (pageUpdatedArray != null && !pageUpdatedArray.isEmpty()) {
                    // notify pages updated
                    fileFolderListener.onPagesUpdated(pageUpdatedArray);
                }
                if (pageDeletedArray != null && !pageDeletedArray.isEmpty()) {
                    // notify pages deleted
                    fileFolderListener.onPagesDeleted(pageDeletedArray);
                }
            }
        }
    }

    /**
     * Unlike the list handlers, json is not null-checked here. A SUCCESS with no data still calls
     * onResult, with all three URLs null. Each URL is read independently, so any one of them may
     * be null.
     */
    private void handlePublicUrlResponse(JsonResponse json, final StatusCallback callback) {
        ResultType code = json.getResultType();
        if (code == ResultType.SUCCESS) {
            String viewUrl = null;
            String pictureUrl = null;
            String downloadUrl = null;
            JsonData data = json.getData();
            if (data != null) {
                viewUrl = data.getString("url");
                pictureUrl = data.getString("picture_url");
                downloadUrl = data.getString("download_url");
            }
            if (callback != null) {
                callback.onResult(viewUrl, pictureUrl, downloadUrl);
            }
        } else {
            if (callback != null) {
                callback.onError(json.getErrorCode(), json.getErrorDescription());
            }
        }
    }

    // pages of type 40, 20 and 60 cannot be rotated
    private boolean isRotatable(Page2 page) {
        // A null page also returns false. Any page type other than the three excluded values
        // returns true.
        if (page != null && page.getPageType() != 40 && page.getPageType() != 20
                && page.getPageType() != 60) {
            return true;
        }
        return false;
    }

    /**
     * A null or empty id means no subscription is open, so the method does nothing. Resetting the
     * id to null is what lets a repeated call, such as cleanup after a new subscribe, stay
     * harmless.
     */
    private void cancelFileSubscription() {
        if (!StringUtils.isEmpty(fileRequestId)) {
            client.unregisterLongRequest(fileRequestId);
            fileRequestId = null;
        }
    }

    /**
     * Same guard and reset as cancelFileSubscription, applied to the folder subscription id.
     */
    private void cancelFolderSubscription() {
        if (!StringUtils.isEmpty(folderRequestId)) {
            client.unregisterLongRequest(folderRequestId);
            folderRequestId = null;
        }
    }

    /**
     * Same guard and reset for the signature subscription id. Only this method and
     * subscribeSignatureFiles change signatureRequestId.
     */
    private void cancelSignatureSubscription() {
        if (!StringUtils.isEmpty(signatureRequestId)) {
            client.unregisterLongRequest(signatureRequestId);
            signatureRequestId = null;
        }
    }
}
