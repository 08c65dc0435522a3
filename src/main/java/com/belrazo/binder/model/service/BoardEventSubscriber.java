/*
 * Subscribes to the server's event stream for one binder and turns each incoming event into a call
 * on one of seven optional listener types. subscribeEvents registers a handler under a fresh
 * request id and sends a long-lived SUBSCRIBE_BOARD request. Successful responses carrying data go
 * to onSubscribed, which either reads a board state or walks a list of named events and dispatches
 * each one; failed responses are reported as the meeting ending. Listeners are plain fields read
 * at dispatch time, so a missing one just skips its events, and cleanup sends UNSUBSCRIBE_BOARD
 * when a subscription is open and then drops every listener.
 */
package com.belrazo.binder.model.service;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.List;
import java.util.UUID;

public class BoardEventSubscriber {
    /**
     * Besides its own event, onTelephonyReady is also raised together with the audio, video and
     * document start events.
     */
    public interface MeetingListener {
        void onMeetingStarted();

        void onElapsedTime(long time);

        void onTelephonyReady();

        void onMeetingExpired();

        void onMeetingEnded();

        void onPresenterChanged();

        void onHostChanged();
    }

    public interface AudioListener {
        void onAudioStarted();

        void onAudioUpdated();

        void onAudioEnded();

        void onAudioMutedByHost();

        void onAudioUnmutedByHost();
    }

    public interface VideoListener {
        void onVideoStarted();
    }

    /**
     * Page ids come from the event's page_id field; onPageUnloaded is also called with null when
     * page sharing stops.
     */
    public interface DocumentListener {
        void onDocumentStarted();

        void onPageLoaded(String pageID);

        void onDocumentUpdated();

        void onPageUnloaded(String pageID);

        void onDocumentEnded();

        void onDocumentSuspended();

        void onDocumentResumed();
    }

    /**
     * Laser coordinates are passed on exactly as the event's laser_px and laser_py long values,
     * with no scaling here.
     */
    public interface DocumentShareListener {
        void onPageSharingSwitched();

        void onLaserPointCleared(String pageID);

        void onLaserPointMoved(String pageID, long px, long py);

        void onPageSharingStopped();
    }

    public interface ConnectionListener {
        void onDisconnected();

        void onReconnected();

        void onTimeout();
    }

    /**
     * Receives the raw integer from the event's status field, unchanged.
     */
    public interface RecordingListener {
        void onRecordingStatus(int status);
    }

    private static String TAG = BoardEventSubscriber.class.getSimpleName();

    private BelrazoSdk sdk;

    private String binderId;

    /**
     * Id of the open SUBSCRIBE_BOARD request, or null when none is open; cleanup checks it to
     * decide whether to unsubscribe, and unsubscribeEvents resets it.
     */
    private String subscribeRequestId;

    private MeetingListener meetingListener;

    private AudioListener audioListener;

    private VideoListener videoListener;

    private DocumentListener documentListener;

    private DocumentShareListener documentShareListener;

    private ConnectionListener connectionListener;

    private RecordingListener recordingListener;

    /**
     * Only stores the SDK and binder id; nothing is sent to the server until subscribeEvents is
     * called.
     */
    public BoardEventSubscriber(BelrazoSdk sdk, String binderId) {
        Log.w(TAG, "binderId = " + binderId + " this=" + this);
        this.sdk = sdk;
        this.binderId = binderId;
    }

    public void cleanup() {
        Log.w(TAG, "cleanup mReqIdSubscribed=" + subscribeRequestId);
        // The null check stops a second cleanup, or a cleanup with no prior subscribe, from
        // sending UNSUBSCRIBE_BOARD.
        if (subscribeRequestId != null) {
            unsubscribeEvents();
        }
        // Listeners are cleared after unsubscribing, so any event handled after this point finds
        // null fields and reaches no listener.
        audioListener = null;
        documentListener = null;
        meetingListener = null;
        connectionListener = null;
        documentShareListener = null;
        recordingListener = null;
        videoListener = null;
    }

    /**
     * Set meeting listener
     *
     * @param listener the listener
     */
    public void setMeetingListener(MeetingListener listener) {
        this.meetingListener = listener;
    }

    /**
     * Set audio listener
     *
     * @param listener the listener to receive audio events
     */
    public void setAudioListener(AudioListener listener) {
        this.audioListener = listener;
    }

    /**
     * Set video listener
     *
     * @param listener the listener to receive video events
     */
    public void setVideoListener(VideoListener listener) {
        this.videoListener = listener;
    }

    /**
     * Set document listener
     *
     * @param listener the listener to receive document events
     */
    public void setDocumentListener(DocumentListener listener) {
        this.documentListener = listener;
    }

    /**
     * Set document share listener
     *
     * @param listener the listener to receive document share events.
     */
    public void setDocumentShareListener(DocumentShareListener listener) {
        Log.d(TAG, "setOnDocumentShareEventCallback listener=" + listener);
        this.documentShareListener = listener;
    }

    /**
     * Set connection listener
     *
     * @param listener the listener to receive connection events.
     */
    public void setConnectionListener(ConnectionListener listener) {
        this.connectionListener = listener;
    }

    /**
     * Set Recording Listener
     *
     * @param listener: the listener to receive recording events
     */
    public void setRecordingListener(RecordingListener listener) {
        this.recordingListener = listener;
    }

    // Subscribe board events
    public void subscribeEvents() {
        Log.d(TAG, "subscribeEvents this=" + this);

        JsonRequest request = new JsonRequest("SUBSCRIBE_BOARD");
        // Each call makes a new request id and replaces the stored one, so unsubscribeEvents
        // releases only the most recent subscription.
        subscribeRequestId = UUID.randomUUID().toString();
        request.setRequestId(subscribeRequestId);
        request.setObjectId(binderId);
        sdk.registerSubscribeListener(subscribeRequestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isSuccess()) {
                    // A success with no data is taken to mean the meeting is up, so
                    // onMeetingStarted fires and nothing is parsed.
                    if (jsonResponse.getData() == null) {
                        Log.e(TAG, "onExecute response.getDatas() IS NULL!");
                        if (meetingListener != null) {
                            meetingListener.onMeetingStarted();
                        }
                    } else {
                        onSubscribed(jsonResponse.getData());
                    }
                } else if (!jsonResponse.isPending()) {
                    Log.e(TAG, "onExecute response=" + jsonResponse + " requestId=" + requestId);
                    if (meetingListener != null) {
                        Log.e(TAG, "onExecute think it is session ended!");
                        meetingListener.onMeetingEnded();
                    }
                }
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                Log.d(TAG, "onResponse response=" + jsonResponse + " requestId=" + requestId);
                // A completed response goes to onSubscribed even when its data is null, and that
                // method logs the null and returns; any other final response is treated as the
                // meeting having ended.
                if (jsonResponse.isCompleted()) {
                    onSubscribed(jsonResponse.getData());
                } else {
                    Log.e(TAG, "onResponse response=" + jsonResponse);
                    if (meetingListener != null) {
                        Log.e(TAG, "onResponse think it is session ended!");
                        meetingListener.onMeetingEnded();
                    }
                }
            }
        });

        sdk.sendLongRequest(request);
    }

    // Unsubscribe
    public void unsubscribeEvents() {
        Log.w(TAG, "unsubscribeEvents");

        // The handler is detached and the stored id cleared before the server is told to
        // unsubscribe.
        sdk.unregisterLongRequest(subscribeRequestId);
        subscribeRequestId = null;

        JsonRequest request = new JsonRequest("UNSUBSCRIBE_BOARD");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(binderId);
        // The reply is only logged; neither success nor failure changes any state here.
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isCompleted()) {
                    Log.d(TAG, "unsubscribeEvents onReponse response=" + jsonResponse);
                } else {
                    Log.e(TAG, "unsubscribeEvents onResponse response=" + jsonResponse);
                }

            }
        });
    }

    // subscribeevents response
    private void onSubscribed(JsonData dataResp) {
        Log.d(TAG, "onSubscribed dataResp = " + dataResp + " this=" + this);
        if (dataResp == null) {
            Log.e(TAG, "onSubscribed dataResp IS NULL!");
            return;
        }

        // A payload with a state key is handled only as a state. Every branch below returns, so
        // events in the same payload are never dispatched. Of the state values, only
        // MEET_STATE_UPTODATE has an effect, and only when a meeting listener is set.
        if (dataResp.hasKey("state")) {
            String meetState = dataResp.getString("state");
            Log.d(TAG, "onSubscribed meetState= " + meetState);
            if ("BOARD_STATE_READY".equals(meetState)) {
                return;
            }
            if ("BOARD_STATE_UPTODATE".equals(meetState)) {
                Log.w(TAG, "");
                return;
            }

            if ("MEET_STATE_UPTODATE".equals(meetState) && meetingListener != null) {
                meetingListener.onMeetingStarted();
                return;
            }
            return;
        }

        // Events are dispatched in list order, one switch per event. Names not listed fall to
        // default and are ignored, and so are the video-updated, video-ended and annotation
        // events, which have empty cases.
        if (dataResp.hasKey("event")) {
            List<JsonData> events = dataResp.getDataList("event");
            for (JsonData event : events) {
                String eventName = event.getString("name");
                Log.d(TAG, "onSubscribed eventName= " + eventName + " this=" + this);
                switch (eventName) {
                    case "MEET_ENDED":
                        if (meetingListener != null) {
                            meetingListener.onMeetingEnded();
                        }
                        break;

                    case "MEET_TELEPHONY_CONF_READY":
                        if (meetingListener != null) {
                            meetingListener.onTelephonyReady();
                        }
                        break;

                    // The audio, video and document start events each also raise onTelephonyReady
                    // on the meeting listener, on top of their own listener.
                    case "MEET_AUDIO_CONF_STARTED":
                        if (audioListener != null) {
                            audioListener.onAudioStarted();
                        }
                        if (meetingListener != null) {
                            meetingListener.onTelephonyReady();
                        }
                        break;

                    case "MEET_AUDIO_CONF_UPDATED":
                        if (audioListener != null) {
                            audioListener.onAudioUpdated();
                        }
                        break;

                    case "MEET_AUDIO_CONF_ENDED":
                        if (audioListener != null) {
                            audioListener.onAudioEnded();
                        }
                        break;

                    case "MEET_AUDIO_MUTED_BY_HOST":
                        if (audioListener != null) {
                            audioListener.onAudioMutedByHost();
                        }
                        break;

                    case "MEET_AUDIO_UNMUTED_BY_HOST":
                        if (audioListener != null) {
                            audioListener.onAudioUnmutedByHost();
                        }
                        break;

                    case "MEET_VIDEO_CONF_UPDATED":
                        break;

                    case "MEET_VIDEO_CONF_ENDED":
                        break;

                    case "MEET_VIDEO_CONF_STARTED":
                        if (videoListener != null) {
                            videoListener.onVideoStarted();
                        }
                        if (meetingListener != null) {
                            meetingListener.onTelephonyReady();
                        }
                        break;

                    case "MEET_DS_CONF_STARTED":
                        if (documentListener != null) {
                            documentListener.onDocumentStarted();
                        }
                        if (meetingListener != null) {
                            meetingListener.onTelephonyReady();
                        }
                        break;

                    case "MEET_DS_CONF_UPDATED":
                        if (documentListener != null) {
                            documentListener.onDocumentUpdated();
                        }
                        break;

                    case "MEET_DS_CONF_ENDED":
                        if (documentListener != null) {
                            documentListener.onDocumentEnded();
                        }
                        break;

                    case "MEET_DS_STATUS_UPDATED":
                        if (documentListener != null) {
                            // The long status is narrowed to int. For example, status 10 with
                            // page_id p1 calls onPageLoaded with p1; the suspend and resume
                            // statuses ignore the page id, and an unlisted value such as 15 does
                            // nothing.
                            int status = (int) event.getLong("status");
                            String pageItemId = event.getString("page_id");
                            switch (status) {
                                case 0: // BOARD_DS_STATUS_UNLOADED
                                    documentListener.onPageUnloaded(pageItemId);
                                    break;
                                case 10: // BOARD_DS_STATUS_LOADED
                                    documentListener.onPageLoaded(pageItemId);
                                    break;
                                case 20: // BOARD_DS_STATUS_SUSPENDED
                                    documentListener.onDocumentSuspended();
                                    break;
                                case 25: // BOARD_DS_STATUS_RESUMED
                                    documentListener.onDocumentResumed();
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;

                    case "MEET_PAGE_SHARING_SWITCHED":
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingSwitched();
                        }
                        break;

                    case "MEET_PAGE_SHARING_STOPPED":
                        if (documentShareListener != null) {
                            documentShareListener.onPageSharingStopped();
                        }
                        if (documentListener != null) {
                            // Stopping page sharing also unloads the document page, passing null
                            // rather than reading a page id from the event.
                            documentListener.onPageUnloaded(null);
                        }
                        break;

                    case "MEET_LASER_POINT_CLEARED":
                        if (documentShareListener != null) {
                            String pageId = event.getString("page_id");
                            documentShareListener.onLaserPointCleared(pageId);
                        }
                        break;

                    case "MEET_LASER_POINT_MOVED":
                        if (documentShareListener != null) {
                            String pageId = event.getString("page_id");
                            long px = event.getLong("laser_px");
                            long py = event.getLong("laser_py");
                            documentShareListener.onLaserPointMoved(pageId, px, py);
                        }
                        break;
                    case "MEET_ELAPSED_TIME":
                        // Read as an int and widened to long for onElapsedTime; the value is read
                        // even when no meeting listener is set.
                        int elapsedTime = event.getInt("elapsed_time");
                        if (meetingListener != null) {
                            meetingListener.onElapsedTime(elapsedTime);
                        }
                        break;

                    case "MEET_ANNOTATION_DISABLED":
                        break;

                    case "MEET_ANNOTATION_ENABLED":
                        break;

                    case "MEET_DISCONNECTED":
                        if (connectionListener != null) {
                            connectionListener.onDisconnected();
                        }
                        break;

                    case "MEET_RECONNECTED":
                        if (connectionListener != null) {
                            connectionListener.onReconnected();
                        }
                        break;

                    // After onTimeout the case falls through, so a timeout also raises
                    // onMeetingExpired, as expiry does.
                    case "MEET_TIMEOUT":
                        if (connectionListener != null) {
                            connectionListener.onTimeout();
                        }
                        // fall through
                    case "MEET_EXPIRED":
                        if (meetingListener != null) {
                            meetingListener.onMeetingExpired();
                        }
                        break;

                    case "MEET_RECORDING_UPDATE":
                        // Passed on as the raw int, so a status field of 2 reaches
                        // onRecordingStatus with 2.
                        int status = event.getInt("status");
                        if (recordingListener != null) {
                            recordingListener.onRecordingStatus(status);
                        }
                        break;
                    // Presenter and host changes only notify the meeting listener; no member data
                    // is read from the event.
                    case "MEET_PRESENTER_CHANGED":
                        if (meetingListener != null) {
                            meetingListener.onPresenterChanged();
                        }
                        break;
                    case "MEET_HOST_CHANGED":
                        if (meetingListener != null) {
                            meetingListener.onHostChanged();
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
