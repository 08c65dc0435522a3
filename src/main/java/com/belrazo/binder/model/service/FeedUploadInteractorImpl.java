/*
 * Creates files of several kinds inside one binder, and uploads resource files, by sending
 * asynchronous requests through the SDK client. setBinder must be called first: every public
 * method except generateUploadFileFeed throws IllegalStateException while no binder is set, and
 * generateUploadFileFeed reads the binder directly. Each create method checks its arguments,
 * builds a CREATE_FILE request with a type and the fields for that kind, and sends it. Each reply
 * goes through handleCreateFileResponse, which turns the returned id into a BinderFile for the
 * callback. uploadResourceFile first gets upload ids through generateUploadFileFeed, then sends
 * UPLOAD_ORIGINAL_FILE.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
public class FeedUploadInteractorImpl implements BinderFileService {
    private static final String TAG = FeedUploadInteractorImpl.class.getSimpleName();

    private BelrazoSdk client;
    /**
     * Target of every request. Its object id also becomes the object id of each BinderFile built
     * from a reply.
     */
    private Binder2 binder;

    public FeedUploadInteractorImpl() {
        client = SdkProvider.getSdk();
    }

    @Override
    public void setBinder(Binder2 binder) {
        // The binder may be replaced at any time. Replies that arrive after the change use the new
        // binder's object id.
        this.binder = binder;
    }

    /**
     * A width or height of 0 falls back to 768 or 1024, so (0, 0) sends 768x1024 and (800, 0)
     * sends 800x1024. A null name is sent as an empty string.
     */
    @Override
    public void createWhiteboardFile(final Folder2 parent, int width, int height,
                     String fileName, final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // The request is flagged silent whenever the client reports this binder's object id as
        // off. Every create method repeats this check.
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("type", "whiteboard");
        req.putData("width", width==0?768:width);
        req.putData("height", height==0?1024:height);
        req.putData("name", fileName==null?"":fileName);
        // With no parent folder, no item id is set on the request.
        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "createWhiteboardFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * The url is checked before any request is built, so a null or empty url throws and nothing is
     * sent.
     */
    @Override
    public void createUrlFile(Folder2 parent, String url, String fileName,
                     final AsyncCallbacks.Callback<BinderFile> callback){
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(StringUtils.isEmpty(url)) {
            throw new IllegalArgumentException("<url> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("type", "url");
        req.putData("url", url);
        req.putData("name", fileName==null?"":fileName);
        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "createUrlFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Unlike the whiteboard, width and height are sent exactly as given, with no default for 0.
     * The thumbnail path is added only when it is non-empty.
     */
    @Override
    public void createWebFile(Folder2 parent, String path, String fileName,
                               int width, int height, String thumbnailPath,
                               final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("type", "web");
        req.putData("path", path);
        req.putData("name", fileName==null?"":fileName);
        req.putData("width", width);
        req.putData("height", height);
        if(StringUtils.isNotEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "createWebFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Sets progress reporting and the image size. The thumbnail and original paths are each added
     * only when non-empty.
     */
    @Override
    public void createImageFile(Folder2 parent, String path, String fileName,
                                long width, long height, String thumbnailPath,
                                String originalPath, final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        // Progress reporting is turned on only for image, video, clip and resource uploads.
        req.setReportProgress(true);
        req.putData("type", "image");
        req.putData("width", width);
        req.putData("height", height);
        req.putData("path", path);
        req.putData("name", fileName==null?"":fileName);
        if(!StringUtils.isEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        if (parent != null) {
            req.setItemId(parent.getItemId());
        }
        if (!StringUtils.isEmpty(originalPath)) {
            req.putData("original_path", originalPath);
        }
        Log.i(TAG, "createImageFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * The length in milliseconds is sent as "media_length". Thumbnail and background paths are
     * optional and are left out when empty.
     */
    @Override
    public void createVideoFile(Folder2 parent, String path, String fileName,
                                 long width, long height, String backgroundPath, String thumbnailPath,
                                 long milliseconds, final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);
        req.putData("type", "video");
        req.putData("path", path);
        req.putData("name", fileName==null?"":fileName);
        if(StringUtils.isNotEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        if(StringUtils.isNotEmpty(backgroundPath)) {
            req.putData("background_path", backgroundPath);
        }
        req.putData("width", width);
        req.putData("height", height);
        req.putData("media_length", milliseconds);
        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "createVideoFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Builds the same fields as createVideoFile, but the request type is "note".
     */
    @Override
    public void createClipFile(Folder2 parent, String path, String fileName,
                                long width, long height, String backgroundPath, String thumbnailPath,
                                long milliseconds, final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.setReportProgress(true);
        req.putData("type", "note");
        req.putData("path", path);
        req.putData("name", fileName==null?"":fileName);
        if(StringUtils.isNotEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        if(StringUtils.isNotEmpty(backgroundPath)) {
            req.putData("background_path", backgroundPath);
        }
        req.putData("width", width);
        req.putData("height", height);
        req.putData("media_length", milliseconds);
        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "createClipFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * Sends the location as a file at the given path, with optional string tags attached.
     */
    @Override
    public void createLocationFile(Folder2 parent, String path, String fileName,
                                   long width, long height, String thumbnailPath,
                                   Map<String, String> tags, final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }

        if(StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if(client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        req.putData("type", "geo_location");
        req.putData("path", path);
        req.putData("name", fileName==null?"":fileName);
        req.putData("width", width);
        req.putData("height", height);
        if(StringUtils.isNotEmpty(thumbnailPath)) {
            req.putData("thumbnail_path", thumbnailPath);
        }
        // Each map entry becomes one object of the form {"name": key, "string_value": value}. For
        // example, {"city": "Oslo"} becomes [{"name":"city","string_value":"Oslo"}], in the key
        // set's iteration order. A null map sends no "tags" field, while an empty map sends an
        // empty list.
        if(tags != null) {
            List<JSONObject> tagList = new ArrayList<>();
            Set<String> keys = tags.keySet();
            JSONObject jsonObject;
            try {
                for (String key : keys) {
                    jsonObject = new JSONObject();
                    jsonObject.put("name", key);
                    jsonObject.put("string_value", tags.get(key));
                    tagList.add(jsonObject);
                }
            }catch (JSONException e) {
                e.printStackTrace();
            }
            req.putData("tags", tagList);
        }
        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "createLocationFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * The upload has two steps: get an upload feed id and an upload file id, then send
     * UPLOAD_ORIGINAL_FILE with both. Unlike the create methods, this request is never flagged
     * silent.
     */
    @Override
    public void uploadResourceFile(final Folder2 parent, String path, String fileName,
                                     final AsyncCallbacks.Callback<BinderFile> callback) {
        if (binder == null) {
            throw new IllegalStateException("Please call init() first!");
        }
        if(StringUtils.isEmpty(path)) {
            throw new IllegalArgumentException("<path> must not be empty!");
        }
        // generateUploadFileFeed fills these ids only from its response handler. The check below
        // therefore depends on that handler having run before generateUploadFileFeed returns.
        UploadFeedResult feed = new UploadFeedResult();
        generateUploadFileFeed(feed);

        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", feed.uploadId, feed.uploadFileId);
        // If either id is still empty, the method returns after logging and calls neither
        // onCompleted nor onError.
        if(StringUtils.isEmpty(feed.uploadId) || StringUtils.isEmpty(feed.uploadFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_ORIGINAL_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.setReportProgress(true);
        req.putData("path", path);
        req.putData("name", fileName==null?"":fileName);
        req.putData("upload_id", feed.uploadId);
        req.putData("upload_file_id", feed.uploadFileId);

        if(parent != null) {
            req.setItemId(parent.getItemId());
        }
        Log.i(TAG, "uploadResourceFile(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCreateFileResponse(response, callback);
            }
        });
    }

    /**
     * A null feed is logged and ignored. The feed's fields change only when a SUCCESS reply
     * carries data, and otherwise keep whatever they held before. Nothing reports failure to the
     * caller.
     */
    @Override
    public void generateUploadFileFeed(final UploadFeedResult feed) {
        if (feed == null) {
            Log.w(TAG, "<feed> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_UPLOAD_FEED_ID");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        Log.i(TAG, "generateUploadFileFeed(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if(response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if(data != null) {
                        feed.uploadId = data.getString("upload_feed_id");
                        feed.uploadFileId = data.getString("upload_file_id");
                    }
                }
            }
        });
    }

    /**
     * Turns a create or upload reply into the callback result. SUCCESS always calls onCompleted,
     * and ERROR calls onError with the reply's code and description.
     */
    private void handleCreateFileResponse(JsonResponse response,
                                          AsyncCallbacks.Callback<BinderFile> callback){
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            // parse the data
            BinderFile file = null;
            JsonData data = response.getData();
            if(data != null) {
                String id = null;
                // "file_id" may be a list, in which case the first entry's "item_id" is used, or a
                // plain string. For example, [{"item_id":"F1"}, {"item_id":"F2"}] gives "F1".
                List<JsonData> dataIds = data.getDataList("file_id");
                if(dataIds != null && !dataIds.isEmpty()) {
                    JsonData dataFileId = dataIds.get(0);
                    if (dataFileId != null)
                        id = dataFileId.getString("item_id");
                } else {
                    id = data.getString("file_id");
                }
                Log.d(TAG, "handleCreateFileResponse(), id={}", id);
                // A missing or empty id still counts as success, and onCompleted receives null.
                if(!StringUtils.isEmpty(id)) {
                    file = new BinderFile();
                    file.setItemId(id);
                    file.setObjectId(binder.getObjectId());
                }
            }
            if(callback != null) {
                callback.onCompleted(file);
            }
        } else if(code==JsonResponse.ResultType.ERROR) {
            if(callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
