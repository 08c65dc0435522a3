/*
 * Drives the screen for one call, which is either an existing call passed in the arguments or a
 * new call placed to a user or phone number. bindModel stores the call and picks up any session
 * already held by CallManager. It then registers this presenter on three event buses, and destroy
 * must undo those registrations. attachView fills in the peer name, avatar and state. startCall or
 * joinCall asks the chat client for a session and, on success, keeps it both here and in
 * CallManager. Bus events then update the shown state, the speaker toggle and the switch to a
 * meeting.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.call.AbstractCallPresenter;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.StringUtils;
public class UCCallPresenter extends AbstractCallPresenter<UCCallSession, UCCallView, CallContract.CallArgs> {
    private static final String TAG = UCCallPresenter.class.getSimpleName();

    /**
     * The call being shown. It is null when the screen was opened to place a new call, and
     * startCall sets it once the session arrives.
     */
    private Call call;

    @Override
    public void bindModel(CallContract.CallArgs param) {
        super.bindModel(param);

        call = param.call;
        // Adopting the existing session makes startCall and joinCall return early instead of
        // opening a second session.
        callSession = CallManager.getInstance().getSession();

        // Each registration here has a matching unregister in destroy; the otto and greenrobot
        // buses deliver the annotated handlers below.
        EventBus.register(this);

        // register bus
        BusProvider.getBus().register(this);
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void destroy() {
        EventBus.unregister(this);

        BusProvider.getBus().unregister(this);
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean isCallActive() {
        // Only CONNECTED counts, so a missing, ringing or ended call reports inactive.
        return this.call != null && this.call.getState() == CallState.CONNECTED;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.CallEvent event) {
        CallManager.CallEventType type = event.getEventType();

        // Only UPDATE events for this same call, by equals, change the shown state; other calls
        // and event types are ignored.
        if (type == CallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallsUpdated");

            if (this.call != null) {
                if (this.call.equals(event.getCall())) {
                    updateCallState(event.getCall().getState());
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(CallManager.SessionEvent event) {
        CallManager.SessionEventType eventType = event.getEventType();

        Log.i(TAG, "onCallEvent: eventType={}", eventType);

        // A failed reconnect is shown as ENDED, and MEET_STARTED tells the view to switch to the
        // meeting screen.
        if (eventType == CallManager.SessionEventType.RECONNECT_FAILED) {
            Log.i(TAG, "onCallEvent: RECONNECT_FAILED");

            if (view != null) {
                view.showCallState(CallState.ENDED);
            }
        } else if (eventType == CallManager.SessionEventType.MEET_STARTED) {
            if (view != null) {
                view.switchToMeet(false);
            }
        }
    }

    @Override
    public void attachView(UCCallView v) {
        super.attachView(v);

        // With a call, its peer name is preferred; an empty name shows null and starts an online
        // search by the peer's SIP number.
        if (call != null) {
            view.showCallState(call.getState());

            String displayName = call.getPeerName();
            if (!StringUtils.isEmpty(displayName)) {
                view.showPeerName(displayName);
            } else {
                view.showPeerName(null);
                searchOnline(call.getPeerSipNumber());
            }
            // The avatar arrives asynchronously and the view may have been detached by then, hence
            // the null check; an error shows no avatar.
            call.fetchPeerAvatar(new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    if (view != null) {
                        view.showPeerAvatar(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.showPeerAvatar(null);
                    }
                }
            });
        } else {
            // Without a call, the peer comes from the arguments' user or, failing that, the chat
            // client's contact for the peer number.
            User user;
            if (model.user != null) {
                user = model.user;
            } else {
                ChatClientImpl chatClient = ChatClientImpl.getInstance();
                user = chatClient.getContactWithNumber(model.peerNumber);
            }

            if (user != null) {
                Contact contact = UserModelHelper.getUserObject(user);
                view.showPeerName(contact.getDisplayName());
                user.fetchAvatar(new AsyncCallbacks.Callback<String>() {
                    @Override
                    public void onCompleted(String result) {
                        if (view != null) {
                            view.showPeerAvatar(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        if (view != null) {
                            view.showPeerAvatar(null);
                        }
                    }
                });
            } else {
                // No known user, so the raw number is shown with no avatar while an online search
                // looks the number up.
                view.showPeerName(model.peerNumber);
                if (view != null) {
                    view.showPeerAvatar(null);
                }
                searchOnline(model.peerNumber);
            }
            // A null state is shown because no call exists yet.
            view.showCallState(null);
        }
    }

    @Override
    public void startCall() {
        Log.i(TAG, "startCall");

        // At most one session per presenter; a session adopted in bindModel or set by an earlier
        // success blocks a new call.
        if (callSession != null) {
            Log.w(TAG, "startCall: already in a session");
            return;
        }

        AsyncCallbacks.Callback<UCCallSession> callback = new AsyncCallbacks.Callback<UCCallSession>() {
            @Override
            public void onCompleted(UCCallSession session) {
                // Storing the session in CallManager lets a presenter bound later adopt it in
                // bindModel.
                callSession = session;
                CallManager.getInstance().setSession(callSession);

                call = callSession.getCall();

                if (view != null) {
                    view.setCallSession(session);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                if (view != null) {
                    view.showCallFailed();
                }
            }
        };
        // Calling yourself fails at once without contacting the chat client.
        if (view != null && model != null && model.user != null && model.user.isMyself()) {
            // It is not allowed to call to myself
            view.showCallState(CallState.FAILED);
        } else {
            // The callback's hash is kept so releaseCall can later cancel this pending call by it.
            CallManager.getInstance().setSessionHashCode(callback.hashCode());
            Log.i(TAG, "startCall: callback hash={}", callback.hashCode());
            Log.i(TAG, "startCall: SIP_CALL");
            ChatClientImpl.getInstance().startPBXCall(model.user, model.peerNumber, callback);
        }
    }

    @Override
    public void joinCall() {
        if (callSession != null) {
            Log.w(TAG, "joinCall: already in a session");
            return;
        }

        Log.i(TAG, "joinCall");

        AsyncCallbacks.Callback<UCCallSession> callback = new AsyncCallbacks.Callback<UCCallSession>() {
            @Override
            public void onCompleted(UCCallSession session) {
                Log.i(TAG, "joinCall: completed");
                callSession = session;
                CallManager.getInstance().setSession(callSession);

                if (view != null) {
                    view.setCallSession(session);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "joinCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                if (view != null) {
                    view.onCallError(errorCode);
                }
            }
        };
        // Joins the call passed in the arguments; unlike startCall, the call field is not replaced
        // from the session on success.
        ChatClientImpl.getInstance().joinCall(call, callback);
    }

    @Override
    public void sendDtmf(String tone) {
        // Only the first character is sent, so "12" sends '1'; a null or empty tone, or no
        // session, sends nothing.
        if (callSession != null && !StringUtils.isEmpty(tone)) {
            callSession.sendDtmfCode(tone.charAt(0));
        }
    }

    @Override
    protected void releaseCall() {
        // Cancels using the hash saved by startCall, not the call field, so it works before any
        // session has arrived.
        ChatClientImpl.getInstance().cancelCall(CallManager.getInstance().getSessionHashCode());
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(TaggedRequest event) {
        int evtId = event.getId();
        switch (evtId) {
            // Only id 161 is handled, by passing it to onInviteesEvent; all other ids are dropped.
            case 161:
                onInviteesEvent(event);
                break;
            default:
                break;
        }
    }

    private void updateCallState(CallState newStatus) {
        if (view != null) {
            view.showCallState(newStatus);
        }
    }

    @com.squareup.otto.Subscribe
    public void onAudioEvent(EventBus.StopEvent event) {
        int id = event.getId();
        switch (id) {
            // Only id 1793 is handled: the speaker toggle is resynced with the audio router's
            // current speaker state.
            case 1793:
                if (view != null) {
                    view.setSpeakerChecked(AudioRouter.getInstance().isSpeakerOn());
                }
                break;
            default:
                break;
        }
    }

}
