/*
 * Keeps the chat comments of a live-session binder in memory and passes newly added ones to a
 * listener. joinChat stores the listener, marks the component valid and opens a subscribed
 * RETRIEVE_LIST request for the binder's "comments". Every successful reply or push goes to
 * onChatsOperated, which applies ADD, DELETE and UPDATE items to messagesById and messages and
 * keeps messages sorted by creation time. sendChat posts a CREATE_COMMENT request. release clears
 * the state and unregisters the request. componentValid gates sendChat, quitChat, getMessages and
 * onChatsOperated, so joinChat must come before them and release ends them.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.binder.model.entity.Comment;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.MeetParticipant2;
import com.belrazo.meetsdk.ParticipantManager;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.meetsdk.session.SessionCallback;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Chat component of a live session.
 */
public class ChatProvider implements ParticipantManager, SessionCallback {
    private final static String TAG = ChatProvider.class.getSimpleName();

    private BinderModel liveSessionInteractor;
    private BelrazoSdk sdk;
    private ParticipantManager.ParticipantListListener chatListener;
    private QuitListener quitListener;
    /**
     * Holds the same Comment objects as messages, keyed by comment id; onChatsOperated changes
     * both together so they stay in step.
     */
    private Map<String, MeetParticipant2> messagesById = new HashMap<>();
    private List<MeetParticipant2> messages = new ArrayList<>();
    private boolean componentValid = false;

    /**
     * Serves both as the request id of the subscribed request and as the key for registering and
     * unregistering its listener.
     */
    private String chatId;

    public ChatProvider(BelrazoSdk sdk, BinderModel interactor) {
        Log.w(TAG, "ChatProviderImpl ");
        this.sdk = sdk;
        this.liveSessionInteractor = interactor;
        // Generated once for each provider, so the unregisterLongRequest call in release targets
        // the same id that subscribeChatMessages registered.
        chatId = UUID.randomUUID().toString();
    }


    /**
     * Orders by getCreatedTime ascending. Equal times return 0.
     */
    private final Comparator<MeetParticipant2> timeComparator = new Comparator<MeetParticipant2>() {
        @Override
        public int compare(MeetParticipant2 lhs, MeetParticipant2 rhs) {
            return compareMessages(lhs, rhs);
        }


        // Compares with relational tests rather than subtracting the longs, so a large gap between
        // timestamps cannot overflow the int result.
        public int compareMessages(MeetParticipant2 lhs, MeetParticipant2 rhs) {
            long lhsTs = lhs.getCreatedTime();
            long rhsTs = rhs.getCreatedTime();
            return (lhsTs < rhsTs) ? -1 : ((lhsTs == rhsTs) ? 0 : 1);
        }
    };

    @Override
    public void onSessionReconnecting() {

    }

    @Override
    public void onSessionReconnectFailed() {

    }

    @Override
    public void onSessionReconnected() {

    }

    public void setQuitListener(QuitListener listener) {
        this.quitListener = listener;
    }

    /**
     * join chat service
     */
    public void joinChat(final ParticipantListListener listener, Callback<Void> completion) {

        Log.w(TAG, "setOnChatEventListener listener=" + listener);
        logEvent("joinChat");

        chatListener = listener;
        // Set before subscribing so that any reply reaching onChatsOperated gets past its validity
        // check.
        componentValid = true;

        subscribeChatMessages();

        if (completion != null) {
            // Completes as soon as the subscription is sent and does not wait for the first server
            // reply.
            completion.onCompleted(null);
        }
    }

    public void release() {
        Log.w(TAG, "cleanup, mEventLisener=" + chatListener +
                " mLiveSessionInteractor=" + liveSessionInteractor +
                " mBinderSdk=" + sdk);

        logEvent("cleanup");

        // Cleared first so that subscription callbacks arriving later are ignored by
        // onChatsOperated.
        componentValid = false;

        chatListener = null;
        messagesById.clear();
        messages.clear();

        // The null check makes a second release harmless, because the first one sets sdk to null.
        if (null != sdk) {
            sdk.unregisterLongRequest(chatId);
            sdk = null;
        }

        liveSessionInteractor = null;
    }

    public void logEvent(String action) {
        // Posts to the server log while a binder model is present; after release it only writes
        // the local log.
        if (liveSessionInteractor != null) {
            liveSessionInteractor.postServerLog("ChatProviderImpl", action);
        } else {
            Log.w("ChatProviderImpl", action);
        }
    }

    /**
     * Send message
     */
    @Override
    public void sendChat(String message, final Callback<Void> completion) {
        logEvent("sendMessage msg=" + message + " mComponentValid=" + componentValid);
        // Before joinChat or after release this fails with code 260, whose table entry in
        // MeetErrorImpl is the "Component invalid" message.
        if (!componentValid) {
            if (completion != null)
                completion.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "sendMessage failed because of invalid component");
            return;
        }

        JsonRequest request = new JsonRequest("CREATE_COMMENT");
        // Each send gets a fresh random request id, unlike the fixed chatId of the subscription.
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(liveSessionInteractor.getBinderId());
        request.putData("text", message);
        sdk.sendRequestSilently(request,
                new BelrazoSdk.ResponseHandler() {
                    @Override
                    public void onResponse(JsonResponse resp, String reqid) {
                        if (resp.isSuccess()) {
                            if (completion != null) {
                                completion.onCompleted(null);
                            }
                        } else {
                            if (completion != null) {
                                // A server failure is turned into a MeetError carrying the
                                // server's own code and description; with no completion, the
                                // failure is only logged.
                                completion.onFailed(MeetErrorImpl.create(resp.getErrorCode(), resp.getErrorDescription()));
                            } else {
                                Log.e(TAG, "sendChat failed to send response=" + resp);
                            }
                        }
                    }
                });
    }

    /**
     * Quit chat
     */
    public void quitChat(Callback<Void> completion){
        logEvent("quitChat");

        if (!componentValid) {
            if (completion!=null)
                completion.onFailed(MeetErrorImpl.create(260));
            Log.e(TAG, "quitChat failed because of invalid component");
            return;
        }

        // onQuit fires at most once because the listener is then cleared; a second quitChat still
        // completes successfully. componentValid is left unchanged.
        if (quitListener != null) {
            quitListener.onQuit();
            quitListener = null;
        }

        if (completion != null) {
            completion.onCompleted(null);
        }
    }

    /**
     * Returns the chat messages sorted by time.
     */
    @Override
    public List<MeetParticipant2> getMessages() {
        List<MeetParticipant2> list;
        if (!componentValid) {
            Log.e(TAG, "Component invalid and return empty message list!");
            list = new ArrayList<>();
            return list;
        }

        // Returns a sorted copy, so callers can change the list without touching the internal one.
        list = new ArrayList<>(messages);
        Collections.sort(list, timeComparator);
        return list;
    }

    private void subscribeChatMessages() {
        logEvent("subscribeChatMessages");

        JsonRequest longRequest = new JsonRequest("RETRIEVE_LIST");
        longRequest.setRequestId(chatId);
        longRequest.setObjectId(liveSessionInteractor.getBinderId());
        longRequest.setSubscribed(true);
        longRequest.putData("property", "comments");

        // The handler is registered before sendLongRequest so that the first reply already has a
        // receiver. Both delivery paths, progress and response, go into onChatsOperated.
        sdk.registerSubscribeListener(chatId,
                new BelrazoSdk.ProgressHandler() {

                    @Override
                    public void onProgress(JsonResponse respData, String reqid) {
                        if (respData.isSuccess()) {
                            onChatsOperated(respData.getData());
                        } else {
                            Log.w(TAG, "onExecute error!");
                        }
                    }

                    @Override
                    public void onResponse(JsonResponse respData, String reqid) {
                        if (respData.isSuccess()) {
                            onChatsOperated(respData.getData());
                        } else {
                            Log.w(TAG, "onResponse invalid response!");
                        }
                    }
                });
        sdk.sendLongRequest(longRequest);
    }

    private void onChatsOperated(JsonData respData) {
        if (!componentValid) {
            Log.e(TAG, "do not handle onChatsOperated because of invalid component");
            return;
        }

        logEvent("onChatsOperated respData=" + respData);

        List<JsonData> lstJsonChats = respData.getDataList("comments");
        List<MeetParticipant2> addedMessages = new ArrayList<>();
        List<MeetParticipant2> updatedMessages = new ArrayList<>();
        List<MeetParticipant2> deletedMessages = new ArrayList<>();

        String binderObjectId = liveSessionInteractor.getBinderId();
        boolean bNeedResort = false;

        // Example: messagesById holds "a" and the items are b with no operation, a DELETE and c
        // DELETE. b is new and not DELETE, so it is added. a is removed into deletedMessages. c is
        // unknown, so remove returns null and nothing changes. The listener then gets [b].
        for (JsonData chatItem : lstJsonChats) {
            String chatItemId = chatItem.getString("id");

            String operation = chatItem.getString("operation");
            MeetParticipant2 message = messagesById.get(chatItemId);
            // An id not seen before is added unless its operation is DELETE. An ADD for a known id
            // makes a new Comment that replaces the old one in both messagesById and messages.
            if ((message == null && !"DELETE".equals(operation)) || "ADD".equals(operation)) {
                Comment comment = new Comment(sdk, binderObjectId, chatItemId);
                addedMessages.add(comment);
                MeetParticipant2 oldMessage = messagesById.put(chatItemId, comment);
                if (oldMessage != null) {
                    messages.remove(oldMessage);
                }
                messages.add(comment);
                bNeedResort = true;
            } else if ("DELETE".equals(operation)) {
                message = messagesById.remove(chatItemId);
                if (message != null) {
                    messages.remove(message);
                    deletedMessages.add(message);
                }
            } else if ("UPDATE".equals(operation)) {
                // Only ids already known are collected, and the stored object is left in place.
                message = messagesById.get(chatItemId);
                if (message != null) {
                    updatedMessages.add(message);
                }
            } else {
                //wrong operation
                Log.e(TAG, "onChatsOperated Invalid Chat!!!");
            }
        }

        // Only additions force a resort, because removing an element keeps the relative order of
        // the rest.
        if (bNeedResort) {
            Collections.sort(messages, timeComparator);
        }

        // Internal state has already been updated, so getMessages reflects these changes even when
        // no listener is set.
        if (chatListener == null) {
            Log.e(TAG, "onChatsOperated NO Event Listener!");
        } else {
            // Only added messages reach the listener, sorted by the same getCreatedTime order. Updated
            // and deleted lists are not passed on.
            if (addedMessages.size() > 0) {
                Collections.sort(addedMessages, timeComparator);
                chatListener.onMessagesAdded(this, addedMessages);
            }
        }
    }

    public interface QuitListener {
        void onQuit();
    }
}
