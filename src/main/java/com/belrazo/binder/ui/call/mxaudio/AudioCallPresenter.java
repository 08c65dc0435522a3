/*
 * Drives a one-to-one audio call screen. bindModel picks up the session already held by the
 * AudioCallManager singleton and registers this presenter on three event buses. attachView then
 * pushes the peer name, avatar and current call state into the view. startCall or joinCall create
 * a session through an AudioCallLauncher only while none exists, and store the result both here
 * and back in AudioCallManager, so a later presenter sees the same session. Bus events update the
 * call state, the meet switch and the speaker toggle; destroy must be called to undo the three
 * registrations.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.call.AbstractCallPresenter;
import com.belrazo.binder.ui.call.CallStarter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.UserModelHelper;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import org.apache.commons.lang3.StringUtils;
public class AudioCallPresenter extends AbstractCallPresenter<AudioCallSession, AudioCallView, AudioCallContract.InitParams> {
    private static final String TAG = AudioCallPresenter.class.getSimpleName();
    /**
     * Set in bindModel; startCall, joinCall and releaseCall do nothing while it is still null.
     */
    private CallStarter callManager;

    /**
     * Bind the model
     *
     * @param model The Model to be bounded
     */
    @Override
    public void bindModel(AudioCallContract.InitParams model) {
        super.bindModel(model);

        callManager = new AudioCallLauncher();
        // Reuses the session the singleton already holds, so a presenter recreated mid-call sees
        // the live call; null means no call yet, which is what lets startCall or joinCall proceed.
        this.callSession = AudioCallManager.getInstance().getCallSession();
        // Each of these three registrations is paired with an unregister in destroy; greenrobot
        // EventBus throws if the same subscriber is registered twice, so bindModel must not run
        // again before destroy.
        com.belrazo.binder.ui.meet.EventBus.register(this);
        EventBus.getDefault().register(this);
        BusProvider.getBus().register(this);
    }

    @Override
    public boolean isCallActive() {
        // Only a non-null session in CONNECTED counts as active; CONNECTING, FAILED or no session
        // all return false.
        return callSession != null && callSession.getCallState() == CallState.CONNECTED;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    @SuppressWarnings("unused")
    public void onCallEvent(AudioCallManager.AudioCallEvent event) {
        AudioCallManager.EventType eventType = event.getType();
        Log.i(TAG, "onCallEvent: eventType={}", eventType);
        // Events arrive on the main thread and may come while no view is attached, hence the view
        // checks; event types other than these two are only logged.
        if (eventType == AudioCallManager.EventType.CALL_STATE_CHANGED) {
            // The cast relies on CALL_STATE_CHANGED always carrying a CallState as its data; any
            // other data type would throw ClassCastException here.
            CallState state = (CallState) event.getData();
            Log.i(TAG, "onCallEvent: state={}", state);
            if (this.view != null) {
                this.view.showCallState(state);
            }
        } else if (eventType == AudioCallManager.EventType.MEET_STARTED) {
            if (this.view != null) {
                this.view.switchToMeet(false);
            }
        }
    }

    @Override
    public void attachView(AudioCallView view) {
        super.attachView(view);
        // Without a user, no name or avatar is pushed and only the call state below is shown.
        if (model.user != null) {
            Contact peer = UserModelHelper.getUserObject(model.user);
            String peerName = peer.getDisplayName();
            // A null or empty display name reaches the view as null rather than as an empty
            // string.
            if (!StringUtils.isEmpty(peerName)) {
                view.showPeerName(peerName);
            } else {
                view.showPeerName(null);
            }
            // The avatar arrives asynchronously, so both callbacks re-check the presenter's
            // current view, which may have changed or been cleared by then; a failed fetch shows a
            // null avatar.
            model.user.fetchAvatar(new AsyncCallbacks.Callback<String>() {

                @Override
                public void onCompleted(String result) {
                    onAvatarFetched(result);
                }

                public void onAvatarFetched(String result) {
                    if (AudioCallPresenter.this.view != null) {
                        AudioCallPresenter.this.view.showPeerAvatar(result);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (AudioCallPresenter.this.view != null) {
                        AudioCallPresenter.this.view.showPeerAvatar(null);
                    }
                }
            });
        }
        // Runs whether or not a user is set; with no session the view receives a null state.
        view.showCallState(callSession != null ? callSession.getCallState() : null);
    }

    @Override
    public void destroy() {
        // Only the bus registrations are undone here; the session and the stored caller hash are
        // left untouched.
        com.belrazo.binder.ui.meet.EventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        BusProvider.getBus().unregister(this);
    }

    @com.squareup.otto.Subscribe
    public void onSubscribeEvent(TaggedRequest evt) {
        // Only request id 161 is acted on; every other id is ignored.
        switch (evt.getId()) {
            case 161:
                onInviteesEvent(evt);
                break;
        }
    }

    @Override
    public void startCall() {
        Log.i(TAG, "startCall");
        // A non-null session means a call already exists here or in AudioCallManager, so no second
        // call is started.
        if (this.callSession != null) {
            Log.w(TAG, "startCall: already in a session");
            return;
        }

        //invite a user
        if (callManager != null) {
            AsyncCallbacks.Callback<AudioCallSession> apiCallback = new AsyncCallbacks.Callback<AudioCallSession>() {
                @Override
                public void onCompleted(AudioCallSession result) {
                    onSessionCreated(result);
                }

                // Stores the new session on the presenter and in the singleton, then hands it to
                // the view; unlike joinCall no state is set here, so the shown state comes from
                // later CALL_STATE_CHANGED events.
                public void onSessionCreated(AudioCallSession result) {
                    AudioCallPresenter.this.callSession = result;
                    AudioCallManager.getInstance().setCallSession(result);
                    if (AudioCallPresenter.this.view != null) {
                        AudioCallPresenter.this.view.setCallSession(AudioCallPresenter.this.callSession);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "onError: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (AudioCallPresenter.this.view != null) {
                        // callSession stays null after a failure, so startCall can be tried again.
                        AudioCallPresenter.this.view.showCallState(CallState.FAILED);
                    }
                }
            };
            // The callback's hash is saved before callUser runs, so releaseCall can cancel this
            // pending request by that hash even before it completes.
            AudioCallManager.getInstance().setCallerHash(apiCallback.hashCode());
            Log.i(TAG, "startCall: callback hash={}", apiCallback.hashCode());
            this.callManager.callUser(this.model.user, apiCallback);
        }
    }

    @Override
    public void joinCall() {
        Log.i(TAG, "joinCall");
        if (this.callSession != null) {
            Log.w(TAG, "joinCall: already in a session");
            return;
        }

        if (callManager != null) {
            if (this.view != null) {
                // CONNECTING is shown at once, before the join request returns.
                this.view.showCallState(CallState.CONNECTING);
            }
            //join a meet
            this.callManager.joinMeet(this.model.meet, new AsyncCallbacks.Callback<AudioCallSession>() {
                @Override
                public void onCompleted(AudioCallSession result) {
                    onSessionJoined(result);
                }

                public void onSessionJoined(AudioCallSession result) {
                    Log.i(TAG, "joinCall: onCompleted");
                    // Unlike startCall, a successful join sets CONNECTED directly instead of
                    // waiting for a state event.
                    AudioCallPresenter.this.callSession = result;
                    AudioCallManager.getInstance().setCallSession(result);
                    if (AudioCallPresenter.this.view != null) {
                        AudioCallPresenter.this.view.showCallState(CallState.CONNECTED);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "joinCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                    if (AudioCallPresenter.this.view != null) {
                        // The error code goes to the view and callSession stays null, so joinCall
                        // may be retried.
                        AudioCallPresenter.this.view.onCallError(errorCode);
                    }
                }
            });
        }
    }

    @Override
    protected void releaseCall() {
        if (this.callManager != null) {
            // Cancels by the hash stored in the singleton, which only startCall sets; it may
            // therefore belong to a call started by an earlier presenter instance.
            callManager.cancelCall(AudioCallManager.getInstance().getCallerHash());
        }
    }

    @com.squareup.otto.Subscribe
    @SuppressWarnings("unused")
    public void onAudioEvent(com.belrazo.binder.ui.meet.EventBus.StopEvent event) {
        switch (event.getId()) {
            // Id 1793 refreshes the speaker toggle from AudioRouter's current state; other ids are
            // ignored.
            case 1793:
                if (this.view != null) {
                    this.view.setSpeakerChecked(AudioRouter.getInstance().isSpeakerOn());
                }
                break;
        }
    }
}
