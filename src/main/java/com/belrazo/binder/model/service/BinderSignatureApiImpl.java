/*
 * Implements the binder-level calls over the SDK's JSON requests. The one-shot calls, CREATE_TODO
 * and SET_LOCAL_MODE, send one request and map its result type to onCompleted or onError.
 * subscribeFiles and subscribePages send a subscribed RETRIEVE_LIST long request whose handler
 * stays registered under requestId. Progress responses go to handleFilesResponse or
 * handlePagesResponse; responses passed to onResponse go to handleUpdateResponse or
 * handlePagesUpdate. fileCache and pageCache keep one entity object per id across listings and
 * updates. setBinder must run before any request, because every request and every built entity
 * reads the binder's object id.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.service.SignatureManager.BinderListener;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.BelrazoSdk.ProgressHandler;
import com.belrazo.isdk.BelrazoSdk.ResponseHandler;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class BinderSignatureApiImpl implements BinderSignatureApi
{
    private static final String logTag = BinderSignatureApiImpl.class.getSimpleName();

    /**
     * SDK instance fetched once, when this object is created; all requests and listener
     * registrations go through it.
     */
    private BelrazoSdk client = SdkProvider.getSdk();
    /**
     * Set by setBinder. Its object id is stamped on every request and on every entity built here,
     * so it must be non-null before any other call.
     */
    private Binder2 binder;
    /**
     * BinderListener that receives the change events parsed in handleUpdateResponse; while it is
     * null, those events are dropped. The subscribe methods have a parameter of the same name,
     * which shadows this field inside their bodies.
     */
    private BinderListener callback;

    /**
     * Entities keyed by item id, so a file or page seen in a listing and again in a push is the
     * same object. Entries leave only on DELETE or PAGE_DELETE. Both subscriptions share
     * pageCache.
     */
    private Map<String, BinderFile> fileCache = new HashMap<>();
    private Map<String, Page2> pageCache = new HashMap<>();

    /**
     * Id of the single open subscription, or null when none is open. cancelRequest reads it to
     * unregister the handler before a new subscription overwrites it.
     */
    private String requestId;

    @Override
    public void setBinder(Binder2 binder, BinderListener callback)
    {
        this.binder = binder;
        this.callback = callback;
    }

    /**
     * Replaces any open subscription with a listing of the folder's files. With a null folder, the
     * request carries no item id. The is_load_pages filter goes with the per-file pages list that
     * handleFilesResponse reads. The handler is registered before the request is sent, so no
     * response can arrive without one.
     */
    @Override
    public void subscribeFiles(Folder2 folder, final Callback<List<EntityBase>> callback)
    {
        // This must run before requestId is overwritten below; otherwise the old handler would
        // stay registered with no id left to remove it.
        cancelRequest();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        client.registerSubscribeListener(requestId, new ProgressHandler()
        {
            @Override
            public void onProgress(JsonResponse response, String reqId)
            {
                // Here callback is this method's parameter, not the BinderListener field;
                // handleUpdateResponse uses the field.
                handleFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId)
            {
                handleUpdateResponse(response);
            }
        });
        req.setRequestId(requestId);
        if (folder != null) {
            req.setItemId(folder.getItemId());
        }
        req.setObjectId(binder.getObjectId());
        req.setSubscribed(true);
        req.addFilter("is_load_pages");
        req.putData("property", "files");
        Log.i(logTag, "subscribePages(), req={}", req);
        client.sendLongRequest(req);
    }

    /**
     * A null file is logged and ignored, and the current subscription is left open. Otherwise this
     * follows the subscribeFiles scheme with the pages property and the file's item id, and
     * without the is_load_pages filter.
     */
    @Override
    public void subscribePages(final SignatureFile file, final Callback<List<Page2>> callback)
    {
        if (file == null) {
            Log.w(logTag, "subscribePages: no signature file");
            return;
        }
        cancelRequest();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        client.registerSubscribeListener(requestId, new ProgressHandler()
        {
            @Override
            public void onProgress(JsonResponse response, String reqId)
            {
                handlePagesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId)
            {
                handlePagesUpdate(response);
            }
        });
        req.setRequestId(requestId);
        req.setItemId(file.getItemId());
        req.setObjectId(binder.getObjectId());
        req.setSubscribed(true);
        req.putData("property", "pages");
        Log.i(logTag, "subscribePages(), req={}", req);
        client.sendLongRequest(req);
    }

    @Override
    public void createTodo(String title, final Callback<Todo2> callback)
    {
        // Throws synchronously when StringUtils.isEmpty(title) is true; no request is sent then.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        final JsonRequest req = new JsonRequest("CREATE_TODO");
        // Each call gets a fresh random request id that is not stored in requestId, so
        // cancelRequest never touches this request.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", title);
        Log.i(logTag, "createTodo(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler()
        {
            @Override
            public void onResponse(JsonResponse response, String reqId)
            {
                ResultType code = response.getResultType();
                if (code == ResultType.SUCCESS) {
                    Todo2 newtodo = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String newTodoId = data.getString("todo_id");
                        newtodo = new Todo2();
                        newtodo.setItemId(newTodoId);
                        newtodo.setObjectId(binder.getObjectId());
                    }
                    if (callback != null)
                        callback.onCompleted(newtodo);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }

        });
    }

    /**
     * Sends the flag and completes with null on success; on failure, onError gets the response's
     * error code and description. A null callback still sends the request, and the result is then
     * ignored.
     */
    @Override
    public void setLocalMode(boolean local, final Callback<Void> callback)
    {
        final JsonRequest req = new JsonRequest("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("is_local_mode", local);
        Log.i(logTag, "setLocalMode(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler()
        {
            @Override
            public void onResponse(JsonResponse response, String reqId)
            {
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
     * Only unregisters the handler. fileCache and pageCache keep their entries, so a later
     * subscription reuses the same objects.
     */
    @Override
    public void unsubscribe()
    {
        cancelRequest();
    }

    /**
     * Turns a pages listing into Page2 objects in server order, reusing cached objects by id.
     * Example: ids p1 and p2 with only p1 cached yield [cached p1, new p2], and p2 is then cached.
     * A success with no data or no pages list gives an empty list, not an error. A null response
     * is only logged, and the callback is never called.
     */
    private void handlePagesResponse(JsonResponse response, Callback<List<Page2>> callback)
    {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            List<Page2> pages = new ArrayList<>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> sfiles = data.getDataList("pages");
                if (sfiles != null) {
                    for (JsonData sfile : sfiles) {
                        String pageId = sfile.getString("id");

                        Page2 page = pageCache.get(pageId);
                        if (page == null) {
                            page = new Page2();
                            page.setItemId(pageId);
                            page.setObjectId(binder.getObjectId());
                            pageCache.put(pageId, page);
                        }
                        pages.add(page);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(pages);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handlePagesUpdate(JsonResponse response)
    {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
        }
    }

    /**
     * Builds one flat list that mixes BinderFile and Page2 entries. Example: file A with no pages
     * and file B with pages p1 and p2 yield [A, p1, p2]. B is still cached even though it does not
     * appear in the list. A null response is only logged, and the callback is not called.
     */
    private void handleFilesResponse(JsonResponse response, Callback<List<EntityBase>> callback)
    {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            List<EntityBase> files = new ArrayList<>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> sfiles = data.getDataList("files");
                if (sfiles != null) {
                    for (JsonData sfile : sfiles) {
                        String fileId = sfile.getString("id");

                        // The file is cached before the pages check, so it exists for later UPDATE
                        // or DELETE pushes even when only its pages are listed.
                        BinderFile file = fileCache.get(fileId);
                        if (file == null) {
                            file = new BinderFile();
                            file.setItemId(fileId);
                            file.setObjectId(binder.getObjectId());
                            fileCache.put(fileId, file);
                        }

                        // A file with pages is listed by its pages, otherwise by itself
                        List<JsonData> spages = sfile.getDataList("pages");
                        if (spages == null || spages.isEmpty()) {
                            files.add(file);
                            continue;
                        }

                        for (JsonData spage : spages) {
                            String pageId = spage.getString("id");

                            Page2 page = pageCache.get(pageId);
                            if (page == null) {
                                page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageCache.put(pageId, page);
                            }
                            files.add(page);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts each pushed entry by its operation into per-kind lists and dispatches only after the
     * whole batch is parsed. Dispatch goes to the BinderListener field in a fixed order: file
     * order, page order, files added, updated and deleted, then pages added, updated and deleted.
     * Kinds with no entries fire no callback, and unknown operations are skipped.
     */
    private void handleUpdateResponse(JsonResponse response)
    {
        if (response == null) {
            Log.w(logTag, "handlePagesResponse(), no response content!");
            return;
        }
        ResultType code = response.getResultType();
        if (code == ResultType.SUCCESS) {
            // Each list stays null until the first entry of its kind, which is why the dispatch
            // below checks for null before checking emptiness.
            List<BinderFile> fileAddedArray = null;
            List<BinderFile> fileUpdatedArray = null;
            List<BinderFile> fileDeletedArray = null;

            List<Page2> pageAddArray = null;
            List<Page2> pageUpdateArray = null;
            List<Page2> pageDeletedArray = null;

            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> files = data.getDataList("files");
                if (files != null) {
                    for (JsonData fileData : files) {
                        String itemId = fileData.getString("id");
                        String operation = fileData.getString("operation");
                        // ADD creates and caches the file when its id is unknown, so it is
                        // reported even the first time that id appears.
                        if ("ADD".equals(operation)) {
                            BinderFile file = fileCache.get(itemId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setItemId(itemId);
                                file.setObjectId(binder.getObjectId());
                                fileCache.put(itemId, file);
                            }

                            if (fileAddedArray == null) {
                                fileAddedArray = new ArrayList<>();
                            }
                            fileAddedArray.add(file);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFile file = fileCache.get(itemId);
                            if (file != null) {
                                if (fileUpdatedArray == null) {
                                    fileUpdatedArray = new ArrayList<>();
                                }
                                fileUpdatedArray.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFile file = fileCache.remove(itemId);
                            if (file != null) {
                                if (fileDeletedArray == null) {
                                    fileDeletedArray = new ArrayList<>();
                                }
                                fileDeletedArray.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {
                            String pageId = fileData.getString("page_id");
                            Page2 page = pageCache.get(pageId);
                            if (page == null) {
                                page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(binder.getObjectId());
                                pageCache.put(pageId, page);
                            }

                            if (pageAddArray == null) {
                                pageAddArray = new ArrayList<>();
                            }
                            pageAddArray.add(page);
                        } else if ("PAGE_UPDATE".equals(operation)) {
                            String pageId = fileData.getString("page_id");
                            Page2 page = pageCache.get(pageId);
                            if (page != null) {
                                if (pageUpdateArray == null) {
                                    pageUpdateArray = new ArrayList<>();
                                }
                                pageUpdateArray.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {
                            String pageId = fileData.getString("page_id");
                            Page2 page = pageCache.remove(pageId);
                            if (page != null) {
                                if (pageDeletedArray == null) {
                                    pageDeletedArray = new ArrayList<>();
                                }
                                pageDeletedArray.add(page);
                            }
                        }

                        if (fileData.hasKey("file_thumbnail_changed")) {
                        }
                        if (fileData.hasKey("page_thumbnail_changed")) {
                        }
                    }
                }
            }

            // Without a listener nothing is dispatched, but the caches have already been changed
            // above either way.
            if (callback != null) {
                if (data != null && data.hasKey("file_order_update")) {
                    // file_order_update is reported as onFileOrderChanged with no entity.
                    callback.onFileOrderChanged(null);
                }
                // Order events fire even when a batch has no entity changes, and they always come
                // before the entity lists.
                if (data != null && data.hasKey("page_order_update")) {
                    callback.onPageOrderChanged();
                }
                if (fileAddedArray != null && !fileAddedArray.isEmpty()) {
                    callback.onFilesAdded(fileAddedArray);
                }
                if (fileUpdatedArray != null && !fileUpdatedArray.isEmpty()) {
                    callback.onFilesUpdated(fileUpdatedArray);
                }
                if (fileDeletedArray != null && !fileDeletedArray.isEmpty()) {
                    callback.onFilesDeleted(fileDeletedArray);
                }
                if (pageAddArray != null && !pageAddArray.isEmpty()) {
                    callback.onPagesAdded(pageAddArray);
                }
                if (pageUpdateArray != null && !pageUpdateArray.isEmpty()) {
                    callback.onPagesUpdated(pageUpdateArray);
                }
                if (pageDeletedArray != null && !pageDeletedArray.isEmpty()) {
                    callback.onPagesDeleted(pageDeletedArray);
                }
            }
        }
    }

    // Drops the handler of the current subscription request, if any
    private void cancelRequest()
    {
        // isEmpty also covers null, so calling this with nothing open does nothing. Clearing
        // requestId makes a second call a no-op.
        if (!StringUtils.isEmpty(requestId)) {
            client.unregisterLongRequest(requestId);
            requestId = null;
        }
    }

}
