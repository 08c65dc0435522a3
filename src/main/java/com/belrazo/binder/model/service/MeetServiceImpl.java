/*
 * Mirrors the current user's meet list in the meets map, keyed by meet id, and sends one-shot
 * requests that schedule, update, delete, invite to and decline meets. subscribeMeetsInRange
 * registers a progress handler under a fresh request id and then sends a long-lived RETRIEVE_LIST
 * request. Progress messages fill meets and complete the caller's callback, while responses apply
 * ADD, UPDATE and DELETE items and notify the listener. Subscription ids collect in requestIds
 * until unsubscribe unregisters them all. Each one-shot method builds a JsonRequest with a random
 * request id and reports success or the server error to its callback.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class MeetServiceImpl implements MeetService {
    private final static String TAG = MeetServiceImpl.class.getSimpleName();

    /**
     * Shared by every subscription and never cleared here, so after unsubscribe and a new
     * subscribe, meets from the earlier subscription are still returned.
     */
    private Map<String, Userboard> meets = new HashMap<>();
    /**
     * One id per subscribeMeetsInRange call; several subscriptions can be open at once, and
     * unsubscribe cancels all of them.
     */
    private List<String> requestIds = new ArrayList<>();
    /**
     * Taken from SdkProvider once at construction, so every request from this instance goes
     * through the same client.
     */
    private BelrazoSdk client;
    private MeetListener listener;

    public MeetServiceImpl() {
        client = SdkProvider.get();
    }

    @Override
    public void setListener(MeetListener listener) {
        this.listener = listener;
    }

    @Override
    public void subscribeMeets(AsyncCallbacks.Callback<Collection<Userboard>> callback) {
        subscribeMeetsInRange(0, 0, callback);
    }

    @Override
    public void subscribeMeetsInRange(long startTime, long endTime, AsyncCallbacks.Callback<Collection<Userboard>> callback) {
        // Only the order is checked: (0, 0) and (0, 10) pass and send no range, while (10, 5)
        // throws before any request id is made or handler registered.
        if (startTime > endTime) {
            throw new IllegalArgumentException("subscribeMeets(), <startTime> is greater than <endTime>");
        }
        // The handler is registered under requestId before sendLongRequest sends the request, so
        // onProgress and onResponse can be routed to it.
        final String requestId = UUID.randomUUID().toString();
        requestIds.add(requestId);
        client.registerSubscribeListener(requestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // onResponse carries ADD, UPDATE and DELETE items; onProgress carries the initial
                // list.
                handleMeetUpdates(response);
            }

            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleMeetListResponse(response, callback);
            }
        });
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setSubscribed(true);
        // The list is requested on the client's current user id, the same id later set as object
        // id on every Userboard built from this subscription.
        req.setObjectId(client.getUserId());
        req.putData("property", "meets");
        // Both bounds must be positive to be sent; with (0, 10) or (-5, 10) the request carries no
        // time range.
        if (startTime > 0 && endTime > 0) {
            req.putOption("from_timestamp", startTime);
            req.putOption("to_timestamp", endTime);
        }
        Log.i(TAG, "subscribeMeets(), request={}", req);
        client.sendLongRequest(req);
    }

    /**
     * Each success adds or replaces a Userboard per listed id, with the meet id as item id and the
     * user id as object id, then hands the callback the live values view of meets, which also
     * holds meets from earlier messages or subscriptions. It runs once per progress message. A
     * failure reports error code 0 with the whole response text.
     */
    private void handleMeetListResponse(JsonResponse response, AsyncCallbacks.Callback<Collection<Userboard>> callback) {
        if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            List<JsonData> boards = data.getDataList("meets");
            if (boards != null) {
                for (JsonData board : boards) {
                    String id = board.getString("id");
                    Userboard userBinder = new Userboard();
                    userBinder.setItemId(id);
                    userBinder.setObjectId(client.getUserId());
                    // An existing entry for the same id is replaced by a new Userboard, so an
                    // object handed out earlier is no longer the one held in meets.
                    meets.put(id, userBinder);
                }
            }
            if (callback != null) {
                callback.onCompleted(meets.values());
            }
        } else {
            if (callback != null) {
                callback.onError(0, response.toString());
            }
        }
    }

    /**
     * Applies a batch, then notifies the listener with added, updated and removed lists in that
     * order, skipping empty ones; nothing happens on failure or when the meets list is absent.
     * Example: ADD m1, UPDATE m9 (unknown), DELETE m2 (held) calls onMeetsAdded([m1]) and
     * onMeetsRemoved([m2]) only.
     */
    private void handleMeetUpdates(JsonResponse response) {
        if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            List<JsonData> boards = data.getDataList("meets");
            List<Userboard> updatedArray = null;
            List<Userboard> addedArray = null;
            List<Userboard> deletedArray = null;

            if (boards != null) {
                for (JsonData item : boards) {
                    String id = item.getString("id");
                    String operation = item.getString("operation");

                    if ("ADD".equals(operation)) {
                        // ADD keeps a Userboard already held rather than replacing it, so objects
                        // handed out earlier stay in meets.
                        Userboard userBinder = meets.get(id);
                        if (userBinder == null) {
                            userBinder = new Userboard();
                            userBinder.setItemId(id);
                            userBinder.setObjectId(client.getUserId());
                            meets.put(id, userBinder);
                        }
                        if (addedArray == null) {
                            addedArray = new ArrayList<>();
                        }
                        addedArray.add(userBinder);
                    } else if ("UPDATE".equals(operation)) {
                        // UPDATE reports only meets already held and does not change any Userboard
                        // field here.
                        Userboard userBinder = meets.get(id);
                        if (userBinder != null) {
                            if (updatedArray == null) {
                                updatedArray = new ArrayList<>();
                            }
                            updatedArray.add(userBinder);
                        }
                    } else if ("DELETE".equals(operation)) {
                        // remove returns null for an id not held, so deleting an unknown meet is
                        // silent.
                        Userboard userBinder = meets.remove(id);
                        if (userBinder != null) {
                            if (deletedArray == null) {
                                deletedArray = new ArrayList<>();
                            }
                            deletedArray.add(userBinder);
                        }
                    }
                }
                if (listener != null) {
                    if (addedArray != null && !addedArray.isEmpty()) {
                        listener.onMeetsAdded(addedArray);
                    }
                    if (updatedArray != null && !updatedArray.isEmpty()) {
                        listener.onMeetsUpdated(updatedArray);
                    }
                    if (deletedArray != null && !deletedArray.isEmpty()) {
                        listener.onMeetsRemoved(deletedArray);
                    }
                }
            }
        }
    }

    /**
     * The argument checks in sendScheduleMeetRequest throw on the calling thread before anything
     * is sent, so the callback only ever sees server results.
     */
    @Override
    public void scheduleMeet(String topic, long startTime, long endTime, String originalBinderId, String agenda,
                              boolean enableAutoRecording, String rrule, AsyncCallbacks.Callback<Userboard> callback) {
        sendScheduleMeetRequest(topic, startTime, endTime, originalBinderId, agenda, enableAutoRecording, rrule,
                new BelrazoSdk.ResponseHandler() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        handleScheduleMeetResponse(response, callback);
                    }
                });
    }

    @Override
    public void updateMeet(Userboard meet, String topic, long startTime, long endTime,
                            String agenda, boolean enableAutoRecord, String rrule,
                            AsyncCallbacks.Callback<Userboard> callback) {
        // On success the callback gets the same meet object that was passed in; this code does not
        // change its topic, times or other fields.
        sendUpdateMeetRequest(meet, topic, startTime, endTime, agenda, enableAutoRecord, rrule,
                new BelrazoSdk.ResponseHandler() {
                    @Override
                    public void onResponse(JsonResponse response, String requestId) {
                        Log.i(TAG, "updateMeet(), response={}", response);
                        JsonResponse.ResultType code = response.getResultType();
                        if (code == JsonResponse.ResultType.SUCCESS) {
                            if (callback != null) {
                                callback.onCompleted(meet);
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
     * Only fields with a value are sent: topic when non-empty, start time together with rrule when
     * startTime > 0, and end time when endTime > 0. Agenda and auto_recording are always sent,
     * agenda as "" when empty. Example: startTime 0 and endTime 0 send agenda and auto_recording,
     * plus any topic, but no times or rrule.
     */
    private void sendUpdateMeetRequest(Userboard meet, String topic, long startTime, long endTime,
                                        String agenda, boolean enableAutoRecord, String rrule,
                                        BelrazoSdk.ResponseHandler listener) {
        JsonRequest req = new JsonRequest("UPDATE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(meet.getBoardId());
        // When the client reports the board as off, the request is marked silent; inviteToMeet
        // applies the same test.
        if (client.isBinderOff(meet.getBoardId())) {
            req.setSilent(true);
        }
        if (!StringUtils.isEmpty(topic)) {
            req.putData("topic", topic);
        }
        req.putData("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);
        if (startTime > 0) {
            req.putData("scheduled_start_time", startTime);
            req.putData("rrule", rrule == null ? "" : rrule);
        }
        if (endTime > 0) {
            req.putData("scheduled_end_time", endTime);
        }
        req.putData("auto_recording", enableAutoRecord ? "1" : "0");
        Log.i(TAG, "sendUpdateMeetRequest(), request={}", req);
        client.sendRequestWithHandler(req, listener);
    }

    /**
     * Deletion addresses the userboard by its object id and item id, not the board id used by
     * update, invite and decline. meets is not changed here; in this class, entries leave it only
     * through a DELETE update.
     */
    @Override
    public void deleteMeet(Userboard meet, AsyncCallbacks.Callback<Userboard> callback) {
        JsonRequest req = new JsonRequest("DELETE_USERBOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(meet.getObjectId());
        req.putData("userboard_id", meet.getItemId());
        Log.i(TAG, "deleteMeet(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(meet);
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
    public void inviteToMeet(Userboard meet, String message, InviteesVO invitees,
                              AsyncCallbacks.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("MEET_INVITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(meet.getBoardId());
        if (client.isBinderOff(meet.getBoardId())) {
            req.setSilent(true);
        }
        // The three lists go into the request exactly as the invitees object returns them.
        List<String> emails = invitees.getEmails();
        List<String> userIds = invitees.getUserIds();
        List<String> teamIds = invitees.getTeamIds();
        req.putData("emails", emails);
        req.putData("user_ids", userIds);
        req.putData("team_ids", teamIds);
        Log.i(TAG, "inviteToMeet(), request={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        // The callback is typed Void, so success carries null.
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
     * Delegates to sendRequest, which puts the board id both as object id and as the id data
     * field. On success the callback receives null, not the meet.
     */
    @Override
    public void declineMeet(final Userboard meet, final AsyncCallbacks.Callback<Userboard> callback) {
        Log.i(TAG, "declineMeet()");
        sendRequest(meet, "DECLINE_BOARD", new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "declineBinder(), response={}", response);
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

    @Override
    public void unsubscribe() {
        cancelRequests();
    }

    /**
     * Every registered subscription is unregistered and the list is emptied, so a second call does
     * nothing; meets and the listener are left as they are.
     */
    private void cancelRequests() {
        if (requestIds != null) {
            for (String requestId : requestIds) {
                client.unregisterLongRequest(requestId);
            }
            requestIds.clear();
        }
    }

    private void sendScheduleMeetRequest(String topic, long startTime, long endTime, String originalBinderId,
                                          String agenda, boolean enableAutoRecord, String rrule,
                                          BelrazoSdk.ResponseHandler listener) {
        // An empty topic or a zero time throws; a negative time passes this check but is then left
        // out of the request by the > 0 tests below.
        if (StringUtils.isEmpty(topic) || startTime == 0 || endTime == 0) {
            throw new IllegalArgumentException("<topic>, <startTime> or <endTime> must be specified");
        }
        JsonRequest req = new JsonRequest("SCHEDULE_MEET");
        req.setRequestId(UUID.randomUUID().toString());
        req.putData("topic", topic);
        // A missing binder id or agenda is sent as an empty string, and is_flexible is always
        // true.
        req.putData("original_board_id", StringUtils.isEmpty(originalBinderId) ? "" : originalBinderId);
        req.putData("agenda", StringUtils.isEmpty(agenda) ? "" : agenda);
        req.putData("is_flexible", true);
        if (startTime > 0) {
            req.putData("scheduled_start_time", startTime);
        }
        if (endTime > 0) {
            req.putData("scheduled_end_time", endTime);
        }
        req.putData("auto_recording", enableAutoRecord ? "1" : "0");
        // rrule is sent only when non-empty, whereas sendUpdateMeetRequest sends "" for a null
        // rrule.
        if (!StringUtils.isEmpty(rrule)) {
            req.putData("rrule", rrule);
        }
        Log.i(TAG, "sendScheduleMeetRequest(), request={}", req);
        client.sendRequestWithHandler(req, listener);
    }

    /**
     * On success the callback gets a new Userboard with the returned id as item id and the user id
     * as object id; it is not stored in meets.
     */
    private void handleScheduleMeetResponse(JsonResponse response, AsyncCallbacks.Callback<Userboard> callback) {
        Log.i(TAG, "scheduleMeet(), response={}", response);
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            String id = data.getString("id");
            Userboard userBinder = new Userboard();
            userBinder.setItemId(id);
            userBinder.setObjectId(client.getUserId());
            if (callback != null) {
                callback.onCompleted(userBinder);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private <T> void sendRequest(final Userboard userBinder, final String type, BelrazoSdk.ResponseHandler listener) {
        Log.i(TAG, "sendRequest(), type={}", type);
        // Rejects a null or empty type before any request is built.
        if (StringUtils.isEmpty(type)) {
            throw new IllegalArgumentException("<type> must not be empty");
        }
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest(type);
        req.setRequestId(requestId);
        req.setObjectId(userBinder.getBoardId());
        req.putData("id", userBinder.getBoardId());
        Log.i(TAG, "sendRequest(), request={}", req);
        client.sendRequestWithHandler(req, listener);
    }
}
