/*
 * Follows the join status of the bound meet through a long-lived SDK subscription. subscribe
 * registers a progress handler under a new request id, then sends SUBSCRIBE_MEET_JOIN_STATUS with
 * the meet's session key. Each successful response turns roster operations and meet events into
 * listener calls. unsubscribe sends the matching UNSUBSCRIBE request under the same id and
 * unregisters the handler.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class MeetStatusServiceImpl implements MeetStatusService {
    private static final String TAG = MeetStatusServiceImpl.class.getSimpleName();
    private BelrazoSdk sdk;
    private Userboard meet;

    /**
     * Id shared by the subscribe request, its handler and the unsubscribe request; null when no
     * subscription is open.
     */
    private String joinStatusRequestId;
    private MeetStatusListener listener;

    public MeetStatusServiceImpl() {
        this.sdk = SdkProvider.getSdk();
    }

    @Override
    public void bind(Userboard meet, MeetStatusListener listener) {
        this.meet = meet;
        this.listener = listener;
    }

    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_MEET_JOIN_STATUS");
        joinStatusRequestId = UUID.randomUUID().toString();
        req.setRequestId(joinStatusRequestId);
        req.putData("meet_key", meet.getMeetSessionKey());
        Log.i(TAG, "subscribe(), req={}", req);
        // Registering before sendLongRequest puts the handler in place before any response for
        // this id can arrive.
        sdk.registerSubscribeListener(joinStatusRequestId, new BelrazoSdk.ProgressHandler() {
            // Progress responses are ignored; only onResponse drives the listener.
            @Override
            public void onProgress(JsonResponse response, String requestId) {
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Non-SUCCESS responses and responses without data produce no listener calls.
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if (data != null) {
                        List<JsonData> list = data.getDataList("rosters");
                        if (list != null) {
                            for (JsonData json : list) {
                                String rosterId = json.getString("id");
                                String op = json.getString("operation");
                                // A new Roster is built for every entry, tied to the meet's board
                                // id, even when its operation is neither ADD nor DELETE and it is
                                // then dropped.
                                Roster roster = new Roster(sdk, meet.getBoardId(), rosterId);
                                if ("ADD".equals(op)) {
                                    if (listener != null) {
                                        listener.onRosterAdded(roster);
                                    }
                                } else if ("DELETE".equals(op)) {
                                    if (listener != null) {
                                        listener.onRosterRemoved(roster);
                                    }
                                }
                            }
                        }

                        // Rosters are reported before events within the same response, so a
                        // listener sees joins and leaves before a MEET_ENDED carried alongside
                        // them.
                        list = data.getDataList("event");
                        if (list != null) {
                            for (JsonData json : list) {
                                String eventName = json.getString("name");
                                // Event names other than these two are ignored.
                                if ("MEET_STATUS_USER_NOT_JOINED".equals(eventName)) {
                                    if (listener != null) {
                                        listener.onUserNotJoined();
                                    }
                                } else if ("MEET_ENDED".equals(eventName)) {
                                    if (listener != null) {
                                        listener.onMeetEnded();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
        sdk.sendLongRequest(req);
    }

    @Override
    public void unsubscribe() {
        // Without an open subscription this does nothing, so calling it twice sends only one
        // UNSUBSCRIBE.
        if (!StringUtils.isEmpty(joinStatusRequestId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_MEET_JOIN_STATUS");
            req.setRequestId(joinStatusRequestId);
            req.putData("meet_key", meet.getMeetSessionKey());
            // The UNSUBSCRIBE request is sent with no handler, so its result is not observed.
            sdk.sendRequestWithHandler(req, null);
            sdk.unregisterLongRequest(joinStatusRequestId);
            joinStatusRequestId = null;
        }
    }
}
