/*
 * Sends call log requests through the SDK connection and keeps a local id-to-object cache in step
 * with the replies. subscribeCallLogs opens one long request. Its progress replies go through
 * handleCallLogsResponse, which hands the full list to the callback. Its other replies go through
 * handleCallLogsUpdate, which applies ADD, UPDATE and DELETE items to the cache and reports them
 * to the listener. fetchCallLogs reuses the list handler for a single reply. Create, update and
 * delete send one request each, report only success or failure to their callback, and leave the
 * cache alone.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Caches call logs by item id so the list result and later subscription updates share one
 * UserCallLog instance per id. deleteCallLog, fetchCallLogs and createCallLog read currentUser
 * without checking it, so call registerListener before them.
 */
public class CallLogManager implements CallLogApi {

    private static final String TAG = CallLogManager.class.getSimpleName();

    /**
     * Obtained once from SdkProvider in the constructor and used for every request, subscription
     * and unregistration.
     */
    private final BelrazoSdk connection;

    /**
     * Set by registerListener and cleared by unsubscribe. Only handleCallLogsUpdate calls it, and
     * it is skipped while null.
     */
    private CallLogListener listener;
    /**
     * Keyed by item id. Both response handlers and refresh synchronize on this map object while
     * reading or changing it.
     */
    private Map<String, UserCallLog> callLogCache = new HashMap<>();

    /**
     * Supplies the object id of every request. isUserValid checks it in subscribeCallLogs, both
     * update methods and handleCallLogsUpdate. The other methods use it directly.
     */
    private Contact currentUser;
    /**
     * Request id of the open long request and key of its registered handler. Null or empty means
     * no subscription is open.
     */
    private String subscriptionId;

    public CallLogManager() {
        this.connection = SdkProvider.getSdk();
    }

    @Override
    public void registerListener(final Contact currentUser, CallLogListener callback) {
        // Only stores the user and listener. No request is sent until one of the other methods is
        // called.
        this.currentUser = currentUser;
        this.listener = callback;

    }

    @Override
    public void subscribeCallLogs(final AsyncCallbacks.Callback<List<UserCallLog>> callback) {
        // With no current user this logs a warning and returns. The callback is never called.
        if (isUserValid()) {
            // Closes any earlier subscription first, so each manager keeps at most one long
            // request open.
            unsubscribeCallLogs();

            JsonRequest req = new JsonRequest("RETRIEVE_LIST");
            // One random id serves both as the handler key and, below, as the request id. That is
            // how replies to this request reach this handler. The handler is registered before the
            // request is sent.
            subscriptionId = UUID.randomUUID().toString();
            connection.registerSubscribeListener(subscriptionId, new BelrazoSdk.ProgressHandler() {
                @Override
                public void onProgress(JsonResponse response, String subId) {
                    // update call logs
                    handleCallLogsResponse(response, callback);
                }

                @Override
                public void onResponse(JsonResponse response, String subId) {
                    // subscription call logs
                    handleCallLogsUpdate(response);
                }
            });
            req.setRequestId(subscriptionId);
            req.setObjectId(currentUser.getObjectId());
            // Unlike fetchCallLogs, the request is marked subscribed and goes out through
            // sendLongRequest rather than sendRequestWithHandler.
            req.setSubscribed(true);
            req.putData("property", "call_logs");
            Log.i(TAG, "subscribeCallLogs: req={}", req);
            connection.sendLongRequest(req);
        }
    }

    /**
     * Sends the same list request once, without a subscription. Because the reply goes through
     * handleCallLogsResponse, it returns the cached instances and fills the cache too. The
     * listener is not told.
     */
    @Override
    public void fetchCallLogs(final AsyncCallbacks.Callback<List<UserCallLog>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.putData("property", "call_logs");
        Log.i(TAG, "subscribeCallLogs: req={}", req);
        connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // update call logs
                handleCallLogsResponse(response, callback);
            }
        });
    }

    /**
     * A null param is logged and nothing is sent; the callback is not called. String fields are
     * added only when they are not empty; numeric fields are always sent.
     */
    @Override
    public void createCallLog(CallLogQuery param, final AsyncCallbacks.Callback<UserCallLog> callback) {
        if (param == null) {
            Log.w(TAG, "createCallLog: <param> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("USER_CREATE_CALL_LOG");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(currentUser.getObjectId());
        req.putData("call_type", param.callType);
        req.putData("call_status", param.callStatus);
        req.putData("call_client_type", param.callClientType);
        if (!StringUtils.isEmpty(param.boardId)) {
            req.putData("board_id", param.boardId);
        }
        if (!StringUtils.isEmpty(param.sessionKey)) {
            req.putData("session_key", param.sessionKey);
        }
        if (!StringUtils.isEmpty(param.peerUserId)) {
            req.putData("peer_user_id", param.peerUserId);
        }
        req.putData("peer_client_type", param.peerClientType);
        if (!StringUtils.isEmpty(param.peerSipAddress)) {
            req.putData("peer_sip_address", param.peerSipAddress);
        }

        Log.i(TAG, "createCallLog: req={}", req);
        connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String reqId) {
                // A null response is only logged, and the callback is not called.
                if (response == null) {
                    Log.w(TAG, "onResponse: no response content!");
                } else if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    // The new UserCallLog is not put in the cache. A later ADD update or list
                    // reply for the same id creates a separate instance. With a success reply that
                    // has no data, the callback receives null.
                    UserCallLog callLog = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("call_log_id");
                        callLog = new UserCallLog();
                        callLog.setObjectId(currentUser.getObjectId());
                        callLog.setItemId(id);
                    }

                    if (callback != null) {
                        callback.onCompleted(callLog);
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
    public void updateCallLogStatus(UserCallLog log, int newStatus, final AsyncCallbacks.Callback<Void> callback) {
        // A null log is logged and the callback is never called. With no current user the method
        // also returns without calling it.
        if (log == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
        } else if (isUserValid()) {
            JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
            req.setRequestId(UUID.randomUUID().toString());
            // The log is identified through the request's item id here. deleteCallLog sends it as
            // the call_log_id data field instead.
            req.setItemId(log.getItemId());
            req.setObjectId(currentUser.getObjectId());
            req.putData("call_status", newStatus);
            // The client type is sent as the fixed value 10, not read from the log or a parameter.
            req.putData("call_client_type", 10);
            Log.i(TAG, "updateCallLog: req={}", req);
            connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    Log.i(TAG, "updateCallLog: response={}", response);

                    // Success completes with null. The cached UserCallLog is not changed by this
                    // class when the status changes.
                    if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    }

    /**
     * Like updateCallLogStatus, but it also sends the board and session keys. Each is left out
     * when it is empty.
     */
    @Override
    public void updateCallLog(UserCallLog log, int newStatus, String meetId, String meetBinderId, final AsyncCallbacks.Callback<Void> callback) {
        if (log == null) {
            Log.w(TAG, "updateCallLog: <log> cannot be null!");
        } else if (isUserValid()) {
            JsonRequest req = new JsonRequest("USER_UPDATE_CALL_LOG");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(log.getItemId());
            req.setObjectId(currentUser.getObjectId());
            req.putData("call_status", newStatus);
            // meetBinderId goes under board_id and meetId under session_key, the same keys
            // createCallLog uses for boardId and sessionKey.
            if (!StringUtils.isEmpty(meetBinderId)) {
                req.putData("board_id", meetBinderId);
            }
            if (!StringUtils.isEmpty(meetId)) {
                req.putData("session_key", meetId);
            }
            req.putData("call_client_type", 10);
            Log.i(TAG, "updateCallLog: req={}", req);
            connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    }

    /**
     * Unlike the update methods, this does not call isUserValid before reading currentUser.
     */
    @Override
    public void deleteCallLog(UserCallLog log, final AsyncCallbacks.Callback<Void> callback) {
        if (log == null) {
            Log.w(TAG, "deleteCallLog: <log> cannot be null!");
        } else {
            JsonRequest req = new JsonRequest("USER_DELETE_CALL_LOG");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(currentUser.getObjectId());
            req.putData("call_log_id", log.getItemId());
            Log.i(TAG, "deleteCallLog: req={}", req);
            connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String reqId) {
                    // The cache entry is not removed here. It leaves the cache only when a DELETE
                    // item arrives in handleCallLogsUpdate, or when unsubscribe clears the map.
                    if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    }

    @Override
    public void refresh() {
        // Sends one delete request, with no callback, for every cached log while holding the cache
        // lock. With ids a and b cached, two USER_DELETE_CALL_LOG requests go out and the cache
        // still holds both afterwards. Update handlers on other threads wait on the lock until the
        // loop ends.
        synchronized (callLogCache) {
            Set<Map.Entry<String, UserCallLog>> entries = callLogCache.entrySet();
            if (entries != null) {
                for (Map.Entry<String, UserCallLog> entry : entries) {
                    deleteCallLog(entry.getValue(), null);
                }
            }
        }
    }

    /**
     * The subscription is closed before the cache and listener are cleared. currentUser is kept,
     * so subscribeCallLogs works again without registerListener.
     */
    @Override
    public void unsubscribe() {
        unsubscribeCallLogs();
        callLogCache.clear();
        listener = null;
    }

    /**
     * Turns a list reply into cached instances, one per id in reply order, and fills in only the
     * item id and object id. For example, with a cached and the reply listing a then b, the
     * callback gets the cached a and a new b, and the cache then holds both. Ids missing from the
     * reply stay cached. A success reply without data or call_logs completes with null. A null
     * response calls nothing.
     */
    private void handleCallLogsResponse(JsonResponse response, final AsyncCallbacks.Callback<List<UserCallLog>> callback) {
        if (response == null) {
            Log.w(TAG, "handleCallLogsResponse: no response content!");
        } else if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            List<UserCallLog> logs = null;
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataLogs = data.getDataList("call_logs");
                if (dataLogs != null) {
                    logs = new ArrayList<>();
                    synchronized (callLogCache) {
                        for (JsonData logData : dataLogs) {
                            String id = logData.getString("id");
                            UserCallLog log = callLogCache.get(id);
                            if (log == null) {
                                log = new UserCallLog();
                                log.setItemId(id);
                                // New entries here take their object id from
                                // MyProfileInteractorImpl's owner. The ADD path in
                                // handleCallLogsUpdate uses currentUser instead.
                                log.setObjectId(MyProfileInteractorImpl.getInstance().getOwner().getObjectId());
                                callLogCache.put(id, log);
                            }

                            logs.add(log);
                        }
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(logs);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }


    /**
     * Applies incremental changes. Non-success replies, and all replies while currentUser is null,
     * are dropped without notice.
     */
    private void handleCallLogsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleCallLogsUpdate(), no response content!");
        } else if (isUserValid() && response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            List<UserCallLog> callLogsUpdatedArray = null;
            List<UserCallLog> callLogsAddedArray = null;
            List<UserCallLog> callLogsDeletedArray = null;
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> values = data.getDataList("call_logs");
                if (values != null) {
                    synchronized (callLogCache) {
                    for (JsonData item : values) {
                        String id = item.getString("id");
                        String operation = item.getString("operation");
                        // ADD reuses a cached instance for a known id, so an ADD for an id already
                        // cached is still reported as created.
                        if ("ADD".equals(operation)) {
                            UserCallLog log = callLogCache.get(id);
                            if (log == null) {
                                log = new UserCallLog();
                                log.setItemId(id);
                                log.setObjectId(currentUser.getObjectId());
                                callLogCache.put(id, log);
                            }

                            if (callLogsAddedArray == null) {
                                callLogsAddedArray = new ArrayList<>();
                            }
                            callLogsAddedArray.add(log);
                        } else if ("UPDATE".equals(operation)) {
                            UserCallLog log = callLogCache.get(id);
                            if (log != null) {
                                if (callLogsUpdatedArray == null) {
                                    callLogsUpdatedArray = new ArrayList<>();
                                }
                                callLogsUpdatedArray.add(log);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Items are applied in order. For example, ADD x, UPDATE y with y
                            // uncached, then DELETE x leaves x out of the cache. The listener then
                            // gets x as created and x as deleted, and no updated list.
                            UserCallLog log = callLogCache.remove(id);
                            if (log != null) {
                                if (callLogsDeletedArray == null) {
                                    callLogsDeletedArray = new ArrayList<>();
                                }
                                callLogsDeletedArray.add(log);
                            }
                        }
                    }
                    }
                }
            }

            // Notifications run after the cache lock is released, always in the order created,
            // updated, deleted. Each list is passed only when it has at least one entry.
            if (listener != null) {
                if (callLogsAddedArray != null && !callLogsAddedArray.isEmpty()) {
                    listener.onUserCallLogsCreated(callLogsAddedArray);
                }
                if (callLogsUpdatedArray != null && !callLogsUpdatedArray.isEmpty()) {
                    listener.onUserCallLogsUpdated(callLogsUpdatedArray);
                }

                if (callLogsDeletedArray != null && !callLogsDeletedArray.isEmpty()) {
                    listener.onUserCallLogsDeleted(callLogsDeletedArray);
                }
            }
        }
    }

    /**
     * Logs a warning on every failed check, so each skipped call leaves a log line.
     */
    private boolean isUserValid() {
        if (currentUser == null) {
            Log.w(TAG, "checkUserValid: current user object is null!");
            return false;
        }

        return true;
    }

    /**
     * Resets the id to null after unregistering, so a second call is a no-op. The cache and
     * listener are left for unsubscribe to clear.
     */
    private void unsubscribeCallLogs() {
        if (!StringUtils.isEmpty(subscriptionId)) {
            connection.unregisterLongRequest(subscriptionId);
            subscriptionId = null;
        }
    }


}
