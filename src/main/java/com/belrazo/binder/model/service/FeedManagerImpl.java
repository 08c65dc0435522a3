package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Keeps local Feed objects for one binder, in separate maps for binder feeds and pending-invite
 * feeds keyed by item id, and turns SDK responses into listener and callback calls.
 * subscribeFeeds must run before any request method, since each one reads binder.
 */
public class FeedManagerImpl implements FeedController {
    /**
     * Simple class name, passed as the tag to every Log call in this class.
     */
    private static final String tag = FeedManagerImpl.class.getSimpleName();

    /**
     * Fetched once in the constructor. All requests, subscription listeners and cancellations go
     * through this one instance.
     */
    private final BelrazoSdk client;
    /**
     * Its object id is stamped on every Feed that the handlers and createVoiceMessageFeed build,
     * so cached feeds in both maps carry this binder's id.
     */
    private Binder2 binder;
    /**
     * May be null. Every notification path checks it before calling, so events still change the
     * maps when no listener is set.
     */
    private FeedListener listener;
    /**
     * Shared by subscription results, server events and feeds created locally in createVoiceMessageFeed, so the
     * same id resolves to the same Feed across those paths.
     */
    private Map<String, Feed> feedsById;
    /**
     * Key of the live binder-feed subscription, or null when none is registered. loadFeeds
     * replaces it, and cancelFeedRequest unregisters and clears it.
     */
    private String feedRequestId;
    /**
     * Same role as feedRequestId, for the pending-invite subscription started by loadUnreadFeeds.
     */
    private String delegateRequestId;
    /**
     * Kept apart from feedsById, so an id present in both maps is two distinct Feed objects, and
     * removing from one leaves the other. The offline branch of deleteFeed looks only at
     * feedsById.
     */
    private Map<String, Feed> delegateFeedsById;

    //////////////////////////////////////////////////////////////////
    // constructor and initialization methods.
    public FeedManagerImpl() {
        // Both maps are created here and never reassigned, so handlers from earlier subscriptions
        // and later ones write into the same maps.
        client = SdkProvider.getSdk();
        feedsById = new HashMap<String, Feed>();
        delegateFeedsById = new HashMap<String, Feed>();
    }

    /**
     * Only stores the two references and sends nothing, so feeds arrive only after loadFeeds or
     * loadUnreadFeeds. Calling it again switches the binder and listener for later events without
     * clearing either map.
     */
    @Override
    public void subscribeFeeds(Binder2 binder, FeedListener listener) {
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void loadFeeds(final AsyncCallbacks.Callback<Collection<Feed>> callback) {
        // Unregisters any previous binder-feed subscription before a new id replaces it, so
        // repeated loadFeeds calls keep at most one id in feedRequestId.
        cancelFeedRequest();

        // A new random id per call keeps the new registration key distinct from the one just
        // unregistered.
        feedRequestId = UUID.randomUUID().toString();
        // The handler is registered under feedRequestId before sendLongRequest sends a request carrying the
        // same id. onProgress hands the initial list to the callback; onResponse applies the later
        // subscribed changes.
        client.registerSubscribeListener(feedRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String id) {
                handleFeedsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String id) {
                handleFeedEvents(response);
            }
        });

        // retrieve and subscribe the binder feeds
        JsonRequest req = new JsonRequest("RETRIEVE_BOARD_FEEDS_V1");
        // The request id matches the registration key above. The subscribed flag and the binder's
        // object id scope the request to this binder.
        req.setRequestId(feedRequestId);
        req.setSubscribed(true);
        req.setObjectId(binder.getObjectId());

        Log.i(tag, "subscribeAllFeeds(), request={}", req);
        // sendLongRequest takes no handler. Responses reach the listener registered above under
        // the same id.
        client.sendLongRequest(req);
    }


    @Override
    public void loadUnreadFeeds(final AsyncCallbacks.Callback<Collection<Feed>> callback) {
        // Same cancel, register, send sequence as loadFeeds, under its own id. Both subscriptions
        // can be live at once, and cancelling one leaves the other registered.
        cancelDelegateRequest();

        delegateRequestId = UUID.randomUUID().toString();
        // Registered under delegateRequestId before sendLongRequest sends the request with the same id.
        // onProgress delivers the initial invite list, and onResponse delivers later changes.
        client.registerSubscribeListener(delegateRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String id) {
                handleDelegateFeedsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String id) {
                handleDelegateFeedEvents(response);
            }
        });

        // retrieve feeds of all pending invites from current binder
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(delegateRequestId);
        req.setSubscribed(true);
        req.setObjectId(binder.getObjectId());
        // Asks for the delegate_feeds property. handleDelegateFeedsResponse and
        // handleDelegateFeedEvents read the same key from the response data.
        req.putData("property", "delegate_feeds");

        Log.i(tag, "subscribePendingInvites(), request={}", req);
        client.sendLongRequest(req);
    }

    @Override
    public Feed createVoiceMessageFeed(String filePath) {
        // One timestamp is reused for the created and updated times of both the feed and the
        // comment, so all four are equal.
        long createdTime = System.currentTimeMillis();

        // A new upload service is built per call and bound to the current binder.
        // generateUploadFileFeed fills result with the two ids used below.
        BinderFileService feedUploadInteractor = new FeedUploadInteractorImpl();
        feedUploadInteractor.setBinder(binder);

        BinderFileService.UploadFeedResult result = new BinderFileService.UploadFeedResult();
        feedUploadInteractor.generateUploadFileFeed(result);
        Log.i(tag, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}",
                filePath, result.uploadId, result.uploadFileId);
        Feed feed = new Feed(true); // create new one.
        // uploadId becomes the feed's item id and uploadFileId the comment's. An ADD event that
        // later carries uploadId therefore finds this feed in feedsById instead of creating a new
        // one.
        feed.setItemId(result.uploadId);
        feed.setObjectId(binder.getObjectId());
        // deleteFeed handles this type by deleting the attached comment, so the comment built
        // below is what that path removes.
        feed.setType(102);
        // The actor is the binder's own member, read at creation time.
        feed.setActor(binder.getSelfMember());
        feed.setUpdatedTime(createdTime);
        feed.setCreatedTime(createdTime);

        ChatMessage comment = new ChatMessage(true);
        comment.setHasMedia(true);
        comment.setItemId(result.uploadFileId);
        comment.setObjectId(binder.getObjectId());
        comment.setCreatedTime(createdTime);
        comment.setUpdatedTime(createdTime);
        // The local file path is kept on the comment as its media path. sendVoiceMessage takes the
        // path as its own argument and does not read it from here.
        comment.setMediaPath(filePath);
        feed.setComment(comment);
        // Once registered, deleteFeed's offline branch and handleFeedEvents find this exact
        // object. A second call that gets the same uploadId would overwrite the entry.
        feedsById.put(feed.getItemId(), feed);

        // The caller gets the same instance held in the map, so status and progress later set by
        // handleFeedEvents are visible through it.
        return feed;
    }

    /**
     * The feed is dereferenced only for its item id, after the path check. A null feed therefore
     * throws a NullPointerException only once the path is known to be non-empty.
     */
    @Override
    public void sendVoiceMessage(Feed feed, String voiceFilePath, long voiceFileDuration, String content,
                        final AsyncCallbacks.Callback<Void> callback) {
        // Throws before anything is sent when StringUtils.isEmpty(voiceFilePath) holds.
        if (StringUtils.isEmpty(voiceFilePath)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPLOAD_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // Text is optional. Path, duration and upload_id are always sent, and the duration goes
        // through unchanged in whatever unit the caller used.
        if (!StringUtils.isEmpty(content)) {
            req.putData("text", content);
        }
        req.putData("path", voiceFilePath);
        req.putData("duration", voiceFileDuration);
        // upload_id is the feed's item id. For a feed from createVoiceMessageFeed, that is the id it was
        // registered under in feedsById.
        req.putData("upload_id", feed.getItemId());

        Log.i(tag, "sendVoiceMessage(), req={}", req);
        // Unlike the comment requests below, this one has no silent flag and goes through
        // sendRequestWithHandler.
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                // SUCCESS calls onCompleted(null). Every other result type goes to onError.
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response
                                .getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public void sendTextMessage(String sendingText, String richText,
                         final AsyncCallbacks.Callback<Void> callback) {
        // Throws only when both texts are empty; either one alone is enough to proceed.
        if (StringUtils.isEmpty(sendingText)
                && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        // CREATE_COMMENT names the binder through its object id, whereas createInstantComment
        // names it in the to_board_id data field.
        JsonRequest req = new JsonRequest("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        // When isBinderOff reports the binder as off, the request is marked silent. Otherwise the
        // flag keeps the JsonRequest default.
        if (client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        // Unlike createInstantComment, both text and rich_text are sent when both are not empty.
        if (StringUtils.isNotEmpty(sendingText)) {
            req.putData("text", sendingText);
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.putData("rich_text", richText);
        }
        Log.i(tag, "sendTextMessage(), req={}", req);
        // Sent with sendRequestSilently, as are the update and instant-comment requests, and the
        // outcome still reaches the handler below.
        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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

    @Override
    public void updateTextMessage(Feed feedImpl, String sendingText, String richText,
                           final AsyncCallbacks.Callback<Void> callback) {
        // Same both-empty rule as sendTextMessage. For example, text "" with richText "<b>hi</b>"
        // passes and sends only rich_text.
        if (StringUtils.isEmpty(sendingText)
                && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        if (client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }
        // comment_id is added only when the feed has a comment. Without one, the request goes out
        // with just the binder id and the texts.
        ChatMessage oldComment = feedImpl.getComment();
        if (oldComment != null) {
            req.putData("comment_id", oldComment.getItemId());
        }
        if (StringUtils.isNotEmpty(sendingText)) {
            req.putData("text", sendingText);
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.putData("rich_text", richText);
        }
        Log.i(tag, "updateTextMessage(), req={}", req);
        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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


    @Override
    public void createInstantComment(String text, String richText,
                             final AsyncCallbacks.Callback<Void> callback) {
        // Same rule as the two methods above: both empty throws, and text "ok" with a null
        // richText passes.
        if (StringUtils.isEmpty(text)
                && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        // No object id is set here. The target binder travels only as to_board_id in the data.
        JsonRequest req = new JsonRequest("CREATE_INSTANT_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("to_board_id", binder.getObjectId());
        if (client.isBinderOff(binder.getObjectId())) {
            req.setSilent(true);
        }

        // Only one of the two is sent. Text wins, and rich_text goes out only when StringUtils.isNotEmpty(text) is
        // false.
        if (StringUtils.isNotEmpty(text)) {
            req.putData("text", text);
        } else if (StringUtils.isNotEmpty(richText)) {
            req.putData("rich_text", richText);
        }
        // Unlike the other senders here, no log line is written before sending.
        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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

    @Override
    public void setFeedStarred(Feed feed, final boolean favorite, final AsyncCallbacks.Callback<Void> callback) {
        // A null feed throws here, whereas setFeedStatus and the delete and share methods log and
        // return without invoking the callback.
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        JsonRequest req = new JsonRequest(favorite ? "FEED_SET_FAVORITE" : "FEED_REMOVE_FAVORITE");
        req.setRequestId(UUID.randomUUID().toString());
        // Reads only the feed's ids and never the binder field, so this call does not depend on
        // subscribeFeeds having run.
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getItemId());

        Log.i(tag, "setFavorite(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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

    @Override
    public void setFeedStatus(Feed feed, int rank, final AsyncCallbacks.Callback<Void> callback) {
        if (feed == null) {
            Log.w(tag, "setFeedStatus(), <feed> must not be null!");
            return;
        }

        JsonRequest req = new JsonRequest("FEED_SET_STATUS");
        req.setRequestId(UUID.randomUUID().toString());
        // Like setFeedStarred, this reads only the feed's own ids and not the binder field.
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getItemId());
        // rank is sent unchanged as the status value, with no range check here.
        req.putData("status", rank);

        Log.i(tag, "setFeedStatus(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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

    @Override
    public void createTodo(String name, String description, final AsyncCallbacks.Callback<Todo2> callback) {
        // The name is required. An empty or null description is left out instead of being sent as
        // note.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", name);
        if (!StringUtils.isEmpty(description)) {
            req.putData("note", description);
        }

        Log.i(tag, "createTodo(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
                    Todo2 todo = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String objectId = data.getString("todo_id");
                        todo = new Todo2();
                        todo.setItemId(objectId);
                        todo.setObjectId(binder.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteFeed(Feed feed, boolean withResource, final AsyncCallbacks.Callback<Void> callback) {
        if (feed == null) {
            Log.w(tag, "deleteFeed(), <feed> cannot be null!");
            return;
        }

        // delete offline feed in local only.
        if (feed.isOffline()) {
            // The map is keyed by item id, so a different Feed object with the same id still
            // removes the cached instance, and the listener receives that cached instance.
            Feed existedFeed = feedsById.remove(feed.getItemId());
            // The listener is told only when the feed was in the map and a listener is set. An
            // offline feed never reaches the server-side delete below.
            if (existedFeed != null && listener != null) {
                listener.onFeedsDeleted(Arrays.asList(existedFeed));
            }
            // Returning here means the callback is never called for offline feeds.
            return;
        }

        // withResource sends BOARD_DELETE_RESOURCE by feed id whatever the type. Otherwise the
        // type picks the request.
        if (withResource) {
            deleteFeedResource(feed, callback);
        } else {
            // Types are matched as plain ints. Any type not listed falls to default, which sends
            // nothing and never calls the callback.
            switch (feed.getType()) {
                case 102:
                    ChatMessage comment = feed.getComment();
                    if (comment != null) {
                        deleteComment(comment, callback);
                    }
                    break;

                case 200:
                case 201:
                case 230:
                case 240:
                case 260:
                case 300:
                    BinderFile file = feed.getFile();
                    if (file != null) {
                        // A new helper is built per delete and given the current binder through
                        // init before deleteFiles runs. The callback is handed over unchanged, so
                        // its outcome comes from that helper.
                        SignatureManager fileInteractor = new FileFolderManager();
                        fileInteractor.init(binder, null, null);
                        fileInteractor.deleteFiles(Arrays.asList(file), callback);
                    }
                    break;

                case 600:
                case 601:
                case 602:
                case 603:
                case 604:
                case 605:
                case 606:
                case 607:
                case 608:
                case 609:
                case 610:
                    Todo2 todo = feed.getTodo();
                    if (todo != null) {
                        BinderApi todoInteractor = new TodoManager();
                        todoInteractor.subscribeTodo(todo, null);
                        todoInteractor.deleteTodo(callback);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void cancelUploadingFeed(Feed feed, final AsyncCallbacks.Callback<Void> callback) {
        if (feed == null) {
            Log.w(tag, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }

        // Only a feed with a file is cancelled. Without one the method returns silently and the
        // callback is never called.
        BinderFile file = feed.getFile();
        if (file != null) {
            SignatureManager fileInteractor = new FileFolderManager();
            fileInteractor.init(binder, null, null);
            fileInteractor.cancelUploadFile(file, callback);
        }
    }

    @Override
    public void copyFeedResource(Feed currentFeed, Userboard targetBoard,
                                     Folder2 targetFolder, final AsyncCallbacks.Callback<Void> callback) {
        // Either null logs and returns without calling the callback. A null targetFolder is
        // allowed and only leaves out to_folder_id.
        if (currentFeed == null || targetBoard == null) {
            Log.w(tag, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }


        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        // The copy is requested on the current binder with the feed's id as feed_id. The target is
        // identified by getBoardId rather than an object id.
        req.setObjectId(binder.getObjectId());
        req.putData("feed_id", currentFeed.getItemId());
        req.putData("to_board_id", targetBoard.getBoardId());
        if (targetFolder != null) {
            req.putData("to_folder_id", targetFolder.getItemId());
        }
        Log.i(tag, "copyFeedResource(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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

    @Override
    public void clearFeeds() {
        // Unregisters both subscriptions but keeps both maps, the binder and the listener. A later
        // loadFeeds therefore reuses cached Feed objects for ids seen before.
        cancelFeedRequest();
        cancelDelegateRequest();
    }

    private void cancelFeedRequest() {
        // Clearing the id afterwards leaves the field unset until the next loadFeeds
        // assigns a fresh one.
        if (StringUtils.isNotEmpty(feedRequestId)) {
            client.unregisterLongRequest(feedRequestId);
            feedRequestId = null;
        }
    }

    private void cancelDelegateRequest() {
        // A null or empty id means nothing is registered, so a second call does nothing.
        if (StringUtils.isNotEmpty(delegateRequestId)) {
            client.unregisterLongRequest(delegateRequestId);
            delegateRequestId = null;
        }
    }

    /**
     * Handles each later response of the binder-feed subscription. Entries are grouped by
     * operation into three lazily created lists, and the listener is told once per non-empty list
     * after the whole batch, in the order updated, added, deleted. For example, a batch of ADD a,
     * UPDATE b (cached) and DELETE c (not cached) yields onFeedsUpdated([b]) then
     * onFeedsAdded([a]), and c is dropped. Non-SUCCESS results and null data produce no
     * notification.
     */
    private void handleFeedEvents(JsonResponse response) {
        JsonResponse.ResultType result = response.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            if (data != null) {
                List<Feed> updatedFeeds = null;
                List<Feed> newFeeds = null;
                List<Feed> deletedFeeds = null;
                // A missing feeds list still reaches the listener block below, where all three
                // lists are null and nothing is sent.
                List<JsonData> feedsJSON = data.getDataList("feeds");
                if (feedsJSON != null) {
                    for (JsonData feedJSON : feedsJSON) {
                        final String feedId = feedJSON.getString("id");
                        // event is read for every entry, but only the UPDATE branch uses it.
                        JsonData event = feedJSON.getData("event");
                        String operation = feedJSON.getString("operation");

                        // An ADD for an id already cached reuses that Feed. This is how a feed
                        // from createVoiceMessageFeed becomes the server's feed: its offline flags
                        // on the feed and its comment are cleared rather than the object being
                        // replaced.
                        if ("ADD".equals(operation)) {
                            Feed newFeed = feedsById.get(feedId);
                            if (newFeed == null) { // add new feed
                                newFeed = new Feed();
                                newFeed.setObjectId(binder.getObjectId());
                                newFeed.setItemId(feedId);
                                feedsById.put(feedId, newFeed);
                            } else { // convert offline feed to normal one

                                // set the mock comment's offline status.
                                ChatMessage inputComment = newFeed.getComment();
                                if (inputComment != null) {
                                    inputComment.setOffline(false);
                                }

                                newFeed.setOffline(false);
                            }

                            if (newFeeds == null) {
                                newFeeds = new ArrayList<>();
                            }

                            newFeeds.add(newFeed);

                            // continue skips the later checks. Operations are compared exactly, so
                            // any other value or casing matches no branch and the entry is
                            // ignored.
                            continue;
                        }

                        Feed updatedFeed = null;
                        if ("UPDATE".equals(operation)) {
                            updatedFeed = feedsById.get(feedId);
                            // An UPDATE for an id that is not in the map is dropped, not created.
                            if (updatedFeed == null) {
                                continue;
                            }

                            if (updatedFeeds == null) {
                                updatedFeeds = new ArrayList<Feed>();
                            }

                            // The feed is queued before its event is read, so it is reported as
                            // updated even when event is null or is not a FILE_UPLOAD.
                            updatedFeeds.add(updatedFeed);

                            if (event != null) {
                                String name = event.getString("name");
                                if ("FILE_UPLOAD".equals(name)) {
                                    String status = event.getString("upload_status");
                                    if ("UPLOADING".equals(status)) {
                                        // progress is read as a double and narrowed to float. Only
                                        // UPLOADING sets it, so DONE and ERROR leave the last
                                        // progress value on the feed.
                                        float progress = (float) event.getDouble("progress");
                                        // Statuses 10, 30 and 40 are set for UPLOADING, DONE and
                                        // ERROR. Any other upload_status leaves the status as it
                                        // was.
                                        updatedFeed.setStatus(10);
                                        updatedFeed.setProgress(progress);
                                    } else if ("DONE".equals(status)) {
                                        updatedFeed.setStatus(30);
                                    } else if ("ERROR".equals(status)) {
                                        updatedFeed.setStatus(40);
                                    }
                                }
                            }

                            continue;
                        }

                        // delete
                        if ("DELETE".equals(operation)) {
                            // remove both reads and evicts, so a repeated DELETE for the same id
                            // reports the feed only once.
                            Feed deletedFeed = feedsById.remove(feedId);
                            if (deletedFeed == null) {
                                continue;
                            }

                            if (deletedFeeds == null) {
                                deletedFeeds = new ArrayList<Feed>();
                            }

                            deletedFeeds.add(deletedFeed);
                        }
                    }
                }

                if (listener != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        listener.onFeedsUpdated(updatedFeeds);
                    }

                    if (newFeeds != null && !newFeeds.isEmpty()) {
                        listener.onFeedsAdded(newFeeds);
                    }

                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        listener.onFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    /**
     * Builds the initial list from a string array of ids under data, in server order. Cached Feed
     * objects are reused, so the callback's list and later events share instances, and a duplicate
     * id adds the same Feed twice. A null array still calls onCompleted, with an empty list.
     */
    private void handleFeedsResponse(JsonResponse response,
                                     AsyncCallbacks.Callback<Collection<Feed>> callback) {
        JsonResponse.ResultType result = response.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            List<Feed> feeds = new ArrayList<Feed>();
            String[] values = response.getStringArray("data");
            if (values != null) {
                for (String id : values) {
                    Feed feed = feedsById.get(id);
                    if (feed == null) {
                        feed = new Feed();
                        feed.setItemId(id);
                        feed.setObjectId(binder.getObjectId());
                        feedsById.put(id, feed);
                    }

                    feeds.add(feed);
                }
            }

            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same batching and notification order as handleFeedEvents, but over the delegate_feeds list
     * and delegateFeedsById. No event is read, so an UPDATE only reports the cached feed without
     * changing it, and an ADD for a cached id leaves its flags alone.
     */
    private void handleDelegateFeedEvents(JsonResponse response) {
        JsonResponse.ResultType result = response.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            if (data != null) {
                List<Feed> updatedFeeds = null;
                List<Feed> newFeeds = null;
                List<Feed> deletedFeeds = null;
                List<JsonData> feedsJSON = data.getDataList("delegate_feeds");
                if (feedsJSON != null) {
                    for (JsonData feedJSON : feedsJSON) {
                        final String id = feedJSON.getString("id");
                        String operation = feedJSON.getString("operation");

                        if ("ADD".equals(operation)) {
                            Feed feed = delegateFeedsById.get(id);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(binder.getObjectId());
                                feed.setItemId(id);
                                delegateFeedsById.put(id, feed);
                            }

                            if (newFeeds == null) {
                                newFeeds = new ArrayList<>();
                            }

                            newFeeds.add(feed);

                            continue;
                        }

                        if ("UPDATE".equals(operation)) {
                            Feed feed = delegateFeedsById.get(id);
                            if (feed == null) {
                                continue;
                            }

                            if (updatedFeeds == null) {
                                updatedFeeds = new ArrayList<>();
                            }

                            updatedFeeds.add(feed);

                            continue;
                        }

                        // delete
                        if ("DELETE".equals(operation)) {
                            Feed deletedFeed = delegateFeedsById.remove(id);
                            if (deletedFeed == null) {
                                continue;
                            }

                            if (deletedFeeds == null) {
                                deletedFeeds = new ArrayList<>();
                            }

                            deletedFeeds.add(deletedFeed);
                        }
                    }
                }

                if (listener != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        listener.onFeedsUpdated(updatedFeeds);
                    }

                    if (newFeeds != null && !newFeeds.isEmpty()) {
                        listener.onFeedsAdded(newFeeds);
                    }

                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        listener.onFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    /**
     * Unlike handleFeedsResponse, ids come from objects in a delegate_feeds list, each read
     * through its id field. A SUCCESS response with null data goes to onError, while data without
     * the list completes with an empty list.
     */
    private void handleDelegateFeedsResponse(JsonResponse response,
                                     AsyncCallbacks.Callback<Collection<Feed>> callback) {
        JsonResponse.ResultType result = response.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            List<Feed> feeds = new ArrayList<Feed>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> values = data.getDataList("delegate_feeds");
                if (values != null) {
                    for (JsonData invite : values) {
                        String id = invite.getString("id");

                        Feed feed = delegateFeedsById.get(id);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setItemId(id);
                            feed.setObjectId(binder.getObjectId());
                            delegateFeedsById.put(id, feed);
                        }

                        feeds.add(feed);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(feeds);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }


    /**
     * Deletes the feed's resource by feed id on the current binder. It does not touch feedsById,
     * so the local entry is removed only when a DELETE event arrives.
     */
    private void deleteFeedResource(Feed feed, final AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("BOARD_DELETE_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("feed_id", feed.getItemId());

        Log.i(tag, "deleteFeedResource(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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
     * Reached from deleteFeed for type 102 with the feed's comment. Only the comment's item id is
     * sent, and the cache is again left for the DELETE event.
     */
    private void deleteComment(ChatMessage comment, final AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("comment_id", comment.getItemId());

        Log.i(tag, "deleteComment(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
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
     * Reads only the feed's ids, so the binder field is not needed. On SUCCESS, the
     * account_link_token string from the response data is read before the callback check and then
     * passed to onCompleted.
     */
    @Override
    public void createWebappToken(Feed feed, final AsyncCallbacks.Callback<String> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_CREATE_WEBAPP_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getItemId());

        Log.i(tag, "createWebappToken(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                JsonResponse.ResultType result = response.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
                    String url = response.getData().getString("account_link_token");
                    if (callback != null) {
                        callback.onCompleted(url);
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
