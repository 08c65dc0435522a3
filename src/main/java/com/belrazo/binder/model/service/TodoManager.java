/*
 * Sends one to-do's requests through the SDK client and keeps up to three subscriptions on it:
 * board status events, its activity feed and its references. Each one-shot edit (copy, delete,
 * rename, note, due date, reminder, assignment, references, comments) builds a JsonRequest with a
 * fresh random request id and reports back only through its own callback. Each subscription
 * registers a progress handler under a stored request id and then sends a long request carrying
 * that id. The feed and reference lists deliver their first reply to the caller's callback and
 * merge later pushes into id-keyed caches reported to the listener. The stored subscription ids
 * double as the subscribed state, and cleanup unregisters each one that is set.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Team;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.TodoReference;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Works on one to-do, which subscribeTodo sets. Every request targets that to-do's object id
 * and, except for comment edits, its item id, so that to-do must be set before any request method
 * is called. In every response handler a null callback is allowed: SUCCESS calls onCompleted, and
 * any other result calls onError with the server's error code and description.
 */
public class TodoManager implements BinderApi {
    /**
     * Log tag taken from the simple class name.
     */
    private static final String tag = TodoManager.class.getSimpleName();

    /**
     * Fetched once when the manager is constructed; every request, registration and unregistration
     * in this class goes through this one instance.
     */
    private BelrazoSdk client = SdkProvider.getSdk();
    /**
     * Replaced outright on each subscribeTodo call; handlers read it when a reply arrives, so they
     * always use the current to-do's object id.
     */
    private Todo2 todo;
    /**
     * The feed, file and to-do handlers read this field when a push arrives, so a later
     * subscribeTodo call redirects them to the new listener.
     */
    private BinderListener listener;private String deleteRequestId;
    /**
     * Id of the live activities subscription, or null when there is none; retrieveFeeds sets it
     * and unsubscribeActivities clears it.
     */
    private String activitiesRequestId;
    /**
     * Id of the live references subscription, or null when there is none; retrieveBinderFiles sets
     * it and unsubscribeReferences clears it.
     */
    private String referencesRequestId;
    private Map<String, ChatMessage> comments = new HashMap<>();
    /**
     * Maps activity ids to Feed objects and is shared by the first list and later pushes, so one
     * id always yields the same Feed instance. Only a DELETE push removes an entry; cleanup leaves
     * the map as it is.
     */
    private Map<String, Feed> activities = new HashMap<>();
    private Map<String, TodoReference> references = new HashMap<>();

    /**
     * Both arguments are stored even when one of them is null. The board subscription starts only
     * when both are set, so a null listener records the to-do without subscribing.
     */
    @Override public void subscribeTodo(Todo2 todo, BinderListener listener) {
        this.todo = todo;
        this.listener = listener;

        if ((this.todo != null) && (this.listener != null)) { subscribeBoardTodo(); }
    }

    @Override
    public void copyTodo(Userboard destBinder, final AsyncCallbacks.Callback<Void> callback) {
        // A null destination logs a warning and returns without calling the callback, so a caller
        // waiting on it gets no answer.
        if (destBinder == null) {
            Log.w(tag, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        // The source to-do is named by its item id in the payload and the destination by its board
        // id.
        JsonRequest req = new JsonRequest("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.putData("todo_id", todo.getItemId());
        req.putData("to_board_id", destBinder.getBoardId());

        Log.i(tag, "copyTodo(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override public void onResponse(final JsonResponse response, String reqId) {

                JsonResponse.ResultType code = response.getResultType();

                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteTodo(final AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(todo.getObjectId());
        req.putData("todo_id", todo.getItemId());

        Log.i(tag, "deleteTodo(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(final JsonResponse response, String reqId) {
                JsonResponse.ResultType code = response.getResultType();

                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void retrieveFeeds(final AsyncCallbacks.Callback<List<Feed>> callback) {
        // Unregisters the previous subscription before its id is overwritten below; otherwise that
        // id would be lost and its handler could no longer be unregistered.
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A new id on every call keeps replies to an earlier subscription from reaching this
        // call's handler once the old id is unregistered.
        activitiesRequestId = UUID.randomUUID().toString();

        // The handler is registered under the new id before sendLongRequest sends the request carrying that
        // id. onProgress delivers the full list once to the callback. onUpdate applies later
        // incremental changes and reports them to the listener.
        client.registerSubscribeListener(activitiesRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String reqId) {
                handleActivitiesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleActivitiesUpdate(response);
            }
        });

        req.setRequestId(activitiesRequestId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getItemId());
        req.setSubscribed(true);
        req.putData("property", "todo_activities");

        Log.i(tag, "subscribeActivities(), req={}", req);

        client.sendLongRequest(req);
    }

    /**
     * Follows the same flow as retrieveFeeds for references. The first list goes through
     * handleReferencesResponse to the callback, and later pushes go through handleReferencesUpdate
     * to the listener's file methods.
     */
    @Override public void retrieveBinderFiles(final AsyncCallbacks.Callback<List<TodoReference>> callback) {
        // Drops any earlier references subscription before its id is replaced, for the same reason
        // as in retrieveFeeds.
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesRequestId = UUID.randomUUID().toString();

        client.registerSubscribeListener(referencesRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String reqId) {
                handleReferencesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String reqId) {
                handleReferencesUpdate(response);
            }
        });

        req.setRequestId(referencesRequestId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getItemId());
        req.setSubscribed(true);
        req.putData("property", "todo_references");

        Log.i(tag, "subscribeReferences(), req={}", req);

        client.sendLongRequest(req);
    }

    @Override public void createReferences(final List<EntityBase> pageOrFiles, final AsyncCallbacks.Callback<Void> callback) {
        // A null or empty list only logs a warning; the callback is not called.
        if ((pageOrFiles == null) || pageOrFiles.isEmpty()) {
            Log.w(tag, "createReferences(), no pages or files!");
            return;
        }

        List<String> pageIds = new ArrayList<>(), fileIds = new ArrayList<>();
        // Sorts the entities into two id lists by type. BinderFile is tested first, so an object
        // matching both types goes to files only, and one matching neither is skipped. For
        // example, [file f1, page p1, file f2] gives files [f1, f2] and pages [p1].
        for (EntityBase pf: pageOrFiles) {
            if (BinderFile.class.isInstance(pf)) {
                fileIds.add(pf.getItemId());
            } else if (Page2.class.isInstance(pf)) {
                pageIds.add(pf.getItemId());
            }
        }

        JsonRequest req = new JsonRequest("TODO_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());

        // Each key is added only when its list holds ids. If every entity was skipped, the request
        // still goes out with neither key.
        if (!fileIds.isEmpty())
            req.putData("files", fileIds);

        if (!pageIds.isEmpty())
            req.putData("pages", pageIds);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(final JsonResponse response, String reqId) {

                JsonResponse.ResultType code = response.getResultType();

                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override public void deleteReference(final TodoReference reference, final AsyncCallbacks.Callback<Void> callback) {
        // delete reference
        JsonRequest req = new JsonRequest("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());

        String[] refIds = {reference.getItemId()};
        req.putData("todo_references", refIds);

        Log.i(tag, "deleteReference(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override public void renameTodo(final String newName, final AsyncCallbacks.Callback<Void> callback) {
        // Null and "" throw IllegalArgumentException before any request is built. A name of only
        // spaces passes, because isEmpty does not trim the way isBlank does.
        if (StringUtils.isEmpty(newName)) throw new IllegalArgumentException("<name> must not be empty!");

        // update to-do
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        // The payload carries only the name. updateDescription and setDueDate send the same
        // UPDATE_TODO command with note and due_time instead.
        req.putData("name", newName);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * The text is not checked, so an empty string is sent as the note unchanged.
     */
    @Override public void updateDescription(String newDescription, final AsyncCallbacks.Callback<Void> callback) {
        // update to-do
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        req.putData("note", newDescription);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setDueDate(long newTime, final AsyncCallbacks.Callback<Void> callback) {
        // update to-do

        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        // The value goes out exactly as passed, with no range check, so zero or negative times are
        // sent too.
        req.putData("due_time", newTime);

        Log.i(tag, "setDueDate(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setReminder(long newTime, final AsyncCallbacks.Callback<Void> callback) {
        // update to-do
        JsonRequest req = new JsonRequest("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        req.putData("reminder_time", newTime);

        Log.i(tag, "setReminderMe(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void assignTo(final Contact assignee, final AsyncCallbacks.Callback<Void> callback) {
        // update to-do

        JsonRequest req = new JsonRequest("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());

        if (assignee != null) {
            req.putData("assignee_item_id", assignee.getItemId());
            // A Team sends both its item id and its team id; any other Contact sends only its item
            // id.
            if (assignee instanceof Team)
                req.putData("team_id", ((Team) assignee).getTeamId());
        }
        Log.i(tag, "assignTo(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {

            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();

                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void createComment(String text, final AsyncCallbacks.Callback<ChatMessage> callback) {
        // Empty or null text throws here, while updateComment only logs and returns for the same
        // input.
        if (StringUtils.isEmpty(text)) throw new IllegalArgumentException("<text> must not be empty");

        JsonRequest req = new JsonRequest("CREATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        req.putData("text", text);

        Log.i(tag, "createComment(), req={}", req);

        // This method and updateComment send through sendRequestSilently, while the other request
        // methods here use sendRequestWithHandler.
        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(final JsonResponse response, String reqId) {
                JsonResponse.ResultType code = response.getResultType();

                if (code == JsonResponse.ResultType.SUCCESS) {
                    // retrieve the result
                    ChatMessage comment = null;

                    JsonData data = response.getData();
                    if (data != null) {
                        String commentId = data.getString("item_id");

                        comment = new ChatMessage();
                        comment.setItemId(commentId);
                        comment.setObjectId(todo.getObjectId());
                    }

                    if (callback != null) callback.onCompleted(comment);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void updateComment(ChatMessage comment, String text, final AsyncCallbacks.Callback<Void> callback) {
        // A null comment or empty text logs a warning and returns without calling the callback.
        if (comment == null) {
            Log.w(tag, "<comment> cannot be null!");
            return;
        }
        if (StringUtils.isEmpty(text)) {
            Log.w(tag, "<text> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // Targets the comment's own item id; the to-do supplies only the object id.
        req.setItemId(comment.getItemId());
        req.setObjectId(todo.getObjectId());
        req.putData("text", text);

        Log.i(tag, "updateComment(), req={}", req);

        client.sendRequestSilently(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(final JsonResponse response, String reqId) {
                JsonResponse.ResultType code = response.getResultType();

                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null)
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void deleteComment(ChatMessage comment, final AsyncCallbacks.Callback<Void> callback) {
        // A null comment logs and returns without calling the callback. Unlike updateComment, the
        // request targets the to-do's item id and names the comment in comment_id.
        if (comment == null) {
            Log.w(tag, "<comment> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        req.putData("comment_id", comment.getItemId());

        Log.i(tag, "deleteComment(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(final JsonResponse response, final String reqId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) callback.onCompleted(null);
                } else {
                    if (callback != null) callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void markFlagged(boolean flagged, final AsyncCallbacks.Callback<Void> callback) {
        if (todo == null) Log.w(tag, "markFlagged(), no to-do object!");
        else todo.setFavorite(flagged, callback);
    }

    @Override
    public void markCompleted(boolean completed, final AsyncCallbacks.Callback<Void> callback) {
        if (todo == null) Log.w(tag, "markCompleted(), no to-do object!");
        else todo.setCompleted(completed, callback);
    }

    @Override
    public void cleanup() {
        // Unregisters the long-request ids first, then ends the board subscription. Each step is
        // skipped when its id is already empty, so a second cleanup call does nothing.
        unsubscribeDetail();
        unsubscribeActivities();
        unsubscribeReferences();

        unsubscribeBoardTodo();
    }

    private void handleActivitiesResponse(JsonResponse response, AsyncCallbacks.Callback<List<Feed>> callback) {
        // A null response returns without calling the callback, so the caller hears nothing for
        // that reply.
        if (response == null) {
            Log.w(tag, "handleActivitiesResponse(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {

            // Keeps the server's order and reuses cached Feed objects by id. An id listed twice in
            // one reply appears twice in the list as the same Feed.
            List<Feed> activityList = new ArrayList<>();
            JsonData data = response.getData();

            if (data != null) {
                // If the data or the list is missing, an empty list is still delivered through
                // onCompleted.
                List<JsonData> values = data.getDataList("todo_activities");

                if (values != null) {
                    for (JsonData activity : values) {
                        String activityId = activity.getString("id");

                        Feed feed = activities.get(activityId);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setItemId(activityId);
                            feed.setObjectId(todo.getObjectId());

                            activities.put(activityId, feed);
                        }

                        activityList.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(activityList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(tag, "handleActivitiesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        // Non-success pushes are dropped without notifying anyone, and the cache stays as it was.
        if (code != JsonResponse.ResultType.SUCCESS) return;

        List<Feed> addedArray = new ArrayList<>(), updatedArray = new ArrayList<>(), deletedArray = new ArrayList<>();
        JsonData data = response.getData();

        if (data != null) {
            List<JsonData> values = data.getDataList("todo_activities");

            if (values != null) {
                // For example, [ADD a, UPDATE b, DELETE c] with only c cached gives
                // onFeedsAdded([a]) and onFeedsDeleted([c]). b is skipped as unknown, so
                // onFeedsUpdated is not called. Other operations, including a null one, are
                // ignored.
                for (JsonData item : values) {
                    String activityId = item.getString("id"), operation = item.getString("operation");

                    if ("ADD".equals(operation)) {
                        Feed feed = activities.get(activityId);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setItemId(activityId);
                            feed.setObjectId(todo.getObjectId());

                            activities.put(activityId, feed);
                        }

                        addedArray.add(feed);
                    } else if ("UPDATE".equals(operation)) {
                        Feed feed = activities.get(activityId);
                        if (feed != null) { updatedArray.add(feed); }
                    } else if ("DELETE".equals(operation)) {
                        // remove both takes the entry out of the cache and returns it; an unknown
                        // id returns null and nothing is reported.
                        Feed feed = activities.remove(activityId);
                        if (feed != null) deletedArray.add(feed);
                    }
                }
            }
        }

        // Listener calls run in the order added, updated, deleted, and each is made only for a
        // non-empty list. With a null listener the cache is still updated.
        if (listener != null) {
            if (!addedArray.isEmpty()) listener.onFeedsAdded(addedArray);
            if (!updatedArray.isEmpty()) listener.onFeedsUpdated(updatedArray);
            if (!deletedArray.isEmpty()) listener.onFeedsDeleted(deletedArray);
        }
    }

    private void handleReferencesResponse(JsonResponse response, AsyncCallbacks.Callback<List<TodoReference>> callback) {

        if (response == null) {
            Log.w(tag, "handleReferencesResponse(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            // Every reference in the reply is cached, but only those whose getFiles list is
            // non-empty reach the callback. A reference with null or empty files stays in the
            // cache but is left out of the result.
            List<TodoReference> attachments = new ArrayList<>();
            JsonData data = response.getData();

            if (data != null) {
                List<JsonData> values = data.getDataList("todo_references");

                if (values != null) {
                    for (JsonData reference : values) {
                        String refId = reference.getString("id");

                        TodoReference ref = references.get(refId);
                        if (ref == null) {
                            ref = new TodoReference();
                            ref.setItemId(refId);
                            ref.setObjectId(todo.getObjectId());

                            references.put(refId, ref);
                        }

                        List<EntityBase> files = ref.getFiles();
                        if ((files != null) && !files.isEmpty()) {
                            attachments.add(ref);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(attachments);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(tag, "handleReferencesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        // Non-success pushes are dropped without notifying the listener.
        if (code != JsonResponse.ResultType.SUCCESS) return;

        List<TodoReference> addedArray = new ArrayList<>(), updatedArray = new ArrayList<>(), deletedArray = new ArrayList<>();
        JsonData data = response.getData();

        if (data != null) {
            List<JsonData> values = data.getDataList("todo_references");

            if (values != null) {
                // Applies the same ADD, UPDATE and DELETE rules as handleActivitiesUpdate to the
                // references cache. Unlike the first list, an ADD is reported whether or not the
                // reference has files.
                for (JsonData item : values) {
                    String refId = item.getString("id"), operation = item.getString("operation");

                    if ("ADD".equals(operation)) {
                        TodoReference ref = this.references.get(refId);
                        if (ref == null) {
                            ref = new TodoReference();
                            ref.setItemId(refId);
                            ref.setObjectId(todo.getObjectId());

                            this.references.put(refId, ref);
                        }

                        addedArray.add(ref);
                    } else if ("UPDATE".equals(operation)) {
                        TodoReference ref = this.references.get(refId);
                        if (ref != null) {
                            updatedArray.add(ref); }
                    } else if ("DELETE".equals(operation)) {
                        TodoReference ref = this.references.remove(refId);
                        if (ref != null) { deletedArray.add(ref); }
                    }
                }
            }
        }

        // Reported in added, updated, deleted order through the listener's file methods, each only
        // when its list is non-empty.
        if (listener != null) {
            if (!addedArray.isEmpty()) { listener.onFilesAdded(addedArray); }
            if (!updatedArray.isEmpty()) { listener.onFilesUpdated(updatedArray); }
            if (!deletedArray.isEmpty()) { listener.onFilesDeleted(deletedArray); }
        }
    }

    private void handleTodoUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(tag, "handleTodoUpdate(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code != JsonResponse.ResultType.SUCCESS) return;

        JsonData data = response.getData();
        if (data != null) {
            List<JsonData> values = data.getDataList("event");

            if (values != null) {
                for (JsonData value : values) {
                    String event = value.getString("name");

                    if ("TODO_UPDATED".equals(event)) {
                        if (listener != null) listener.onTodoUpdated();
                    } else if ("TODO_DELETED".equals(event)) {
                        if (listener != null) listener.onTodoDeleted();
                    } else if ("TODO_REMINDER_UPDATED".equals(event)) {
                        if (listener != null) listener.onReminderUpdated();
                    }
                }
            }
        }
    }

    private void unsubscribeDetail() {
        // Unregisters only a non-empty id and then nulls it, so a repeated call does nothing.
        if (!StringUtils.isEmpty(deleteRequestId)) {
            client.unregisterLongRequest(deleteRequestId);
            deleteRequestId = null;
        }
    }

    private void unsubscribeActivities() {
        // Clearing the id after unregistering makes a repeated call do nothing, which is why
        // retrieveFeeds can call this without checking first.
        if (!StringUtils.isEmpty(activitiesRequestId)) {
            client.unregisterLongRequest(activitiesRequestId);
            activitiesRequestId = null;
        }
    }

    private void unsubscribeReferences() {
        // Follows the same pattern for the references id, so retrieveBinderFiles and cleanup can
        // both call it safely in either order.
        if (!StringUtils.isEmpty(referencesRequestId)) {
            client.unregisterLongRequest(referencesRequestId);
            referencesRequestId = null;
        }
    }

    /// to-do status
    private String boardSubscriptionId;

    /**
     * Registers the update handler only while no subscription id exists. A repeated call reuses
     * that id and resends SUBSCRIBE_BOARD_TODO without adding a second handler. onProgress is left
     * empty, so the first reply is ignored and only pushed updates reach handleTodoUpdate.
     */
    private void subscribeBoardTodo() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_TODO");

        if (StringUtils.isEmpty(boardSubscriptionId)) {
            boardSubscriptionId = UUID.randomUUID().toString();

            client.registerSubscribeListener(boardSubscriptionId, new BelrazoSdk.ProgressHandler() {
                @Override
                public void onProgress(JsonResponse response, String reqId) { }

                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    handleTodoUpdate(response);
                }
            });
        }

        // Always sends with the stored subscription id, so replies go to the single handler
        // registered above. The to-do ids are read on each call, so a later subscribeTodo
        // subscribes the new to-do under the same id.
        req.setRequestId(boardSubscriptionId);
        req.setItemId(todo.getItemId());
        req.setObjectId(todo.getObjectId());
        req.setSubscribed(true);

        Log.i(tag, "subscribe(), req={}", req);

        client.sendLongRequest(req);
    }

    private void unsubscribeBoardTodo() {
        if (!StringUtils.isEmpty(boardSubscriptionId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(todo.getItemId());
            req.setObjectId(todo.getObjectId());

            Log.i(tag, "unsubscribe(), req={}", req);

            // Sent with no response handler. The subscription id is then unregistered and cleared
            // at once, without waiting for a reply.
            client.sendRequestWithHandler(req, null);

            client.unregisterLongRequest(boardSubscriptionId);
            boardSubscriptionId = null;
        }
    }
}
