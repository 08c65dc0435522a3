/*
 * Process-wide singleton that tracks the current audio call. It holds an active flag set by the
 * call screen, the AudioCallSession it listens to, a caller hash, and a floating window for a
 * minimized call. Session events are posted as AudioCallEvent on the default EventBus. A started
 * meet closes the float window and opens the live meet screen, and an ended session closes the
 * window and clears the session and hash. Tapping the window reopens the call screen with its
 * saved arguments plus back_from_floating.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.app.Activity;
import android.os.Bundle;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.billing.FloatViewHelper;
import com.belrazo.binder.ui.call.uc.FloatingCallView;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

public class AudioCallManager implements FloatingCallView.FloatingViewListener, AudioCallSession.EventListener {
    private static final String TAG = AudioCallManager.class.getSimpleName();

    /**
     * The instance is created on first use. The second null check inside the lock stops two
     * threads from each creating one.
     */
    public static AudioCallManager getInstance() {
        if (instance == null) {
            synchronized (AudioCallManager.class) {
                if (instance == null) {
                    instance = new AudioCallManager();
                }
            }
        }
        return instance;
    }

    private static AudioCallManager instance;

    private final FloatViewHelper floatWindow;

    private boolean active;
    private AudioCallSession callSession;
    private int callerHash;

    private AudioCallManager() {
        Log.i(TAG, "AudioCallManager== new AudioCallManager create");
        floatWindow = FloatViewHelper.create(this);
    }

    /**
     * Either the call screen's flag or the session reporting in-call is enough for this to return
     * true.
     */
    public boolean isCallActive() {
        return active || isSessionInCall();
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public AudioCallSession getCallSession() {
        return callSession;
    }

    private boolean isSessionInCall() {
        return callSession != null && callSession.isInCall();
    }

    public void setCallSession(AudioCallSession callSession) {
        this.callSession = callSession;
        if (this.callSession != null) {
            // The manager becomes the session's listener, so the session's events reach the
            // overrides below.
            this.callSession.setEventListener(this);
        }
    }

    public int getCallerHash() {
        return callerHash;
    }

    public void setCallerHash(int callerHash) {
        this.callerHash = callerHash;
    }

    @Override
    public void onMaskClick() {
        Log.i(TAG, "onFloatingViewClick");
        closeFloatWindow();
        returnToMeet();
    }

    @Override
    public void onAttached() {

    }

    @Override
    public void onDetached() {

    }

    public void showFloatWindow(Activity activity, Bundle args) {
        Log.i(TAG, "showFloatWindow   args==" + args);
        floatWindow.show(activity, args);
    }

    public void closeFloatWindow() {
        floatWindow.hide();
    }

    @Override
    public void onMeetStarted(AudioCallSession callSession, MeetSession meetSession) {
        closeFloatWindow();
        Navigator.navigateToLiveMeet(BinderAppDelegate.getAppContext(), (Bundle) null);
        AudioCallEvent event = new AudioCallEvent(callSession, EventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallStateChanged(CallState newState) {
        // The event carries the stored session rather than anything passed in, with the new state
        // as its data.
        AudioCallEvent event = new AudioCallEvent(callSession, EventType.CALL_STATE_CHANGED);
        event.setData(newState);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionEnded(AudioCallSession callSession) {
        closeFloatWindow();
        clearSession();
    }

    private void returnToMeet() {
        // Without a session, a tap only closes the window and opens nothing.
        if (callSession != null) {
            Bundle args = floatWindow.getArguments();
            if (args == null) {
                args = new Bundle();
            }
            args.putBoolean("back_from_floating", true);
            Navigator.navigateToAudioCall(BinderAppDelegate.getAppContext(), callSession.getMeet(), args);
        }
    }

    private void clearSession() {
        if (callSession != null) {
            // Detaching the listener before dropping the session stops the old session from
            // posting further events through this manager.
            callSession.setEventListener(null);
            callSession = null;
        }
        callerHash = 0;
    }

    public enum EventType {
        MEET_STARTED,
        ENDED,
        CALL_STATE_CHANGED,
    }

    public class AudioCallEvent {

        private Object data;
        private EventType eventType;
        private AudioCallSession callSession;

        public AudioCallEvent(AudioCallSession callSession, EventType eventType) {
            this.callSession = callSession;
            this.eventType = eventType;
        }

        public EventType getType() {
            return eventType;
        }

        public void setData(Object data) {
            this.data = data;
        }

        public Object getData() {
            return data;
        }
    }
}
