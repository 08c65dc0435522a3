/*
 * Process-wide hub for UC calls that turns chat-client call events and call-session events into
 * EventBus posts and manages the floating window shown while a call is minimized. Call lists
 * arrive through onCallsReceived and onCallsUpdated once registerCallListener has been called, and
 * each call becomes a CallEvent. Updated incoming calls that were missed also raise a system
 * notification. setSession makes this manager the session's listener, so session callbacks become
 * SessionEvents, and a session end detaches the manager and clears the session. Clicking the
 * floating window closes it and reopens the call screen with the arguments it was shown with.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.billing.FloatViewHelper;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.sdk.chat.ChatClientUCCallEx;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.meet.MeetSession;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;

import java.util.Iterator;
import java.util.List;

public class CallManager implements FloatingCallView.FloatingViewListener, ChatClientUCCallEx.CallEventListener, UCCallSession.EventListener {

    public Call getLastRingCall() {
        return lastRingCall;
    }

    public void setLastRingCall(Call lastRingCall) {
        Log.i(TAG, "setLastRingCall: call={}", lastRingCall);
        this.lastRingCall = lastRingCall;
    }

    /**
     * Called from the floating window's mask. The window is hidden before navigating so the call
     * screen and the floating view are not shown together.
     */
    @Override
    public void onMaskClick() {
        Log.i(TAG, "onFloatingViewClick");
        closeFloatWindow();
        returnToCall();
    }

    private static final String TAG = CallManager.class.getSimpleName();

    private static CallManager instance;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and missed-call notifications are posted through it.
     */
    private static Handler handler = new Handler();

    private CallManager() {
    }

    /**
     * Lazily creates the single instance, checking again under the class lock so that two threads
     * racing here still get one manager.
     */
    public static CallManager getInstance() {
        if (instance == null) {
            synchronized (CallManager.class) {
                if (instance == null) {
                    instance = new CallManager();
                }
            }
        }
        return instance;
    }

    private UCCallSession session;
    private boolean active;
    /**
     * Marked volatile so that a ring call set on one thread is seen by readers on another without
     * further locking.
     */
    private volatile Call lastRingCall;

    /**
     * Created with this manager as its listener, which is how onMaskClick, onAttached and
     * onDetached reach this class.
     */
    private FloatViewHelper floatWindow = FloatViewHelper.create(this);

    /**
     * Zeroed in onCallSessionEnded, so a value of 0 means no session hash has been recorded since
     * the last session ended.
     */
    private int sessionHashCode;

    public int getSessionHashCode() {
        return sessionHashCode;
    }

    public void setSessionHashCode(int sessionHashCode) {
        this.sessionHashCode = sessionHashCode;
    }

    /**
     * True while the explicit flag is set or while the current session reports it is in a call.
     * Either source is enough, so clearing the flag alone does not make this false during a live
     * session.
     */
    public boolean isCallActive() {
        return active || isSessionInCall();
    }

    private boolean isSessionInCall() {
        return (session != null && session.isInCall());
    }

    public void setActive(boolean isCallActive) {
        this.active = isCallActive;
    }

    @Override
    public void onAttached() {
    }

    @Override
    public void onDetached() {
    }

    public UCCallSession getSession() {
        return session;
    }

    /**
     * Registers this manager as the session's event listener, which is what routes the
     * onCallSession* and onMeetStarted callbacks here. Passing null clears the field but does not
     * detach the listener from the previous session.
     */
    public void setSession(UCCallSession session) {
        this.session = session;
        if (this.session != null) {
            this.session.setEventListener(this);
        }
    }

    public void showFloatWindow(Activity activity, Bundle args) {
        floatWindow.show(activity, args);
    }

    public void closeFloatWindow() {
        floatWindow.hide();
    }

    /**
     * Until this runs, the chat client does not deliver onCallsReceived or onCallsUpdated here.
     * unregisterCallListener sets the client's listener to null, which also drops any other
     * listener set in the meantime.
     */
    public void registerCallListener() {
        ChatClientImpl.getInstance().setCallEventListener(this);
    }

    public void unregisterCallListener() {
        ChatClientImpl.getInstance().setCallEventListener(null);
    }

    /**
     * The floating window is closed before opening the live meet screen, and the MEET_STARTED
     * event carries the call session that started the meet.
     */
    @Override
    public void onMeetStarted(UCCallSession callSession, MeetSession meetSession) {
        closeFloatWindow();
        Navigator.navigateToLiveMeet(BinderAppDelegate.getAppContext(), null);
        SessionEvent event = new SessionEvent(callSession, SessionEventType.MEET_STARTED);
        EventBus.getDefault().post(event);
    }

    /**
     * ENDED is posted before the field is cleared. The listener is then removed so the finished
     * session can no longer call back, and the session and its hash are reset for the next call.
     */
    @Override
    public void onCallSessionEnded(UCCallSession callSession) {
        closeFloatWindow();
        SessionEvent event = new SessionEvent(callSession, SessionEventType.ENDED);
        EventBus.getDefault().post(event);
        if (session != null) {
            session.setEventListener(null);
            session = null;
        }
        sessionHashCode = 0;
    }

    @Override
    public void onCallSessionReconnecting(UCCallSession callSession) {
        SessionEvent event = new SessionEvent(callSession, SessionEventType.RECONNECTING);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onCallSessionReconnected(UCCallSession callSession) {
        SessionEvent event = new SessionEvent(callSession, SessionEventType.RECONNECTED);
        EventBus.getDefault().post(event);
    }

    /**
     * Only a failed reconnect closes the floating window; RECONNECTING and RECONNECTED just post
     * their events.
     */
    @Override
    public void onCallSessionReconnectFailed(UCCallSession callSession) {
        closeFloatWindow();
        SessionEvent event = new SessionEvent(callSession, SessionEventType.RECONNECT_FAILED);
        EventBus.getDefault().post(event);
    }

    /**
     * True only when the callee exists, the organization has SIP, SIP is configured, and at least
     * one of the mobile, extension or work numbers is non-blank. For example, a contact with only
     * a work number passes, while one with all three numbers blank fails even when SIP is set up.
     */
    public boolean canCallContact(Contact callee) {
        return (callee != null && MyProfileInteractorImpl.getInstance().orgHasSip() &&
                MyProfileInteractorImpl.getInstance().isSipConfigured() &&
                (!StringUtils.isBlank(callee.getPhoneNumber()) ||
                        !StringUtils.isBlank(callee.getExtensionPhoneNumber()) ||
                        !StringUtils.isBlank(callee.getWorkPhoneNumber())));
    }

    /**
     * Null or empty lists are ignored. Otherwise each call is posted as its own INCOMING event, in
     * list order.
     */
    @Override
    public void onCallsReceived(List<Call> calls) {
        if ((calls == null) || calls.isEmpty()) {
            return;
        }
        Iterator<Call> i = calls.iterator();
        while (i.hasNext()) {
            Call call = i.next();
            CallEvent event = new CallEvent(call, CallEventType.INCOMING);
            EventBus.getDefault().post(event);
        }
    }

    /**
     * Each updated call is posted as an UPDATE event and then checked for a missed-call
     * notification. That check runs later on the handler, so subscribers see the event first.
     */
    @Override
    public void onCallsUpdated(List<Call> calls) {
        if ((calls == null) || calls.isEmpty()) {
            return;
        }
        Iterator<Call> i = calls.iterator();
        while (i.hasNext()) {
            Call call = i.next();
            CallEvent event = new CallEvent(call, CallEventType.UPDATE);
            EventBus.getDefault().post(event);
            showMissedCallNotification(call);
        }
    }

    /**
     * Notifies only for incoming calls whose state is NO_ANSWER, DECLINED or CANCELED. When the
     * peer name is empty, the branded "Unknown" string is used in its place.
     */
    private void showMissedCallNotification(final Call call) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (call != null && call.isIncoming()) {
                    switch (call.getState()) {
                        case NO_ANSWER:
                        case DECLINED:
                        case CANCELED: {
                            String name = call.getPeerName();
                            if (!TextUtils.isEmpty(name)) {
                                // The id is the current time in milliseconds truncated to int, so
                                // missed calls at different moments get different ids and stack up
                                // instead of replacing each other.
                                showNotification(BinderAppDelegate.getAppContext(), BinderAppDelegate.getFormattedString(R.string.Missed_call_from, new Object[]{name}), null, (int) System.currentTimeMillis());
                            } else {
                                showNotification(BinderAppDelegate.getAppContext(), BinderAppDelegate.getFormattedString(R.string.Missed_call_from, new Object[]{BinderAppDelegate.getBrandedString(R.string.Unknown)}), null, (int) System.currentTimeMillis());
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Sound and vibration depend on the ringer mode and the KEY_VIBRATE preference, which defaults
     * to true. In vibrate mode with the preference on, default vibration is added when there is no
     * custom sound, or the custom sound is set otherwise. With a normal ringer, the default or
     * custom sound is set, plus vibration when the preference is on. For example, a normal ringer
     * with the preference off and no custom sound gives DEFAULT_SOUND only.
     */
    private static void showNotification(Context context, String content, Uri customSound, int id) {
        NotificationCompat.Builder builder = createNotificationBuilder(context, 1000);
        String defTitle = context.getString(R.string.mx_notification_title);
        builder.setContentTitle(defTitle);
        builder.setContentText(content);
        builder.setWhen(System.currentTimeMillis());
        builder.setTicker(content);

        Notification notification = builder.build();
        boolean vibrate = PreferenceUtils.getBoolean("KEY_VIBRATE", true);
        if (UiUtils.isVibrateMode(context) && vibrate) {
            if (customSound == null)
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            else
                notification.sound = customSound;
        }
        if (UiUtils.isRingerNormal(context)) {
            if (customSound == null) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = customSound;
            }
            if (vibrate) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * Tapping the notification opens IntegrationActivity with auto_launch set to false, and the
     * notification cancels itself on tap.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, int requestCode) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.mx_notification_small_icon)
                .setColor(ContextCompat.getColor(context, R.color.mxColorPrimary))
                .setAutoCancel(true)
                .setLights(Color.GREEN, 1000, 1000);

        Intent intent = new Intent(context, IntegrationActivity.class);

        intent.putExtra("auto_launch", false);

        // Every notification uses request code 1000 and the same intent. With FLAG_UPDATE_CURRENT
        // they therefore share a single PendingIntent, whose extras are refreshed each time one is
        // built.
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * Does nothing once the session has ended and been cleared. Otherwise it reopens the call
     * screen with the bundle given to showFloatWindow, which carries the mute state and peer name
     * stored by the fragment.
     */
    private void returnToCall() {
        if (session != null) {
            Navigator.navigateToUCCall(BinderAppDelegate.getAppContext(), session.getCall(), floatWindow.getArguments());
        }
    }

    public static enum CallEventType {
        INCOMING,
        UPDATE
    }

    /**
     * Posted on the default EventBus for each call from the chat client, tagged INCOMING for new
     * calls and UPDATE for changed ones.
     */
    public class CallEvent {

        private Call call;
        private CallEventType eventType;

        public CallEvent(Call call, CallEventType eventType) {
            super();
            this.call = call;
            this.eventType = eventType;
        }

        public CallEventType getEventType() {
            return eventType;
        }

        public Call getCall() {
            return call;
        }
    }

    public static enum SessionEventType {
        MEET_STARTED,
        ENDED,
        RECONNECTING,
        RECONNECTED,
        RECONNECT_FAILED
    }

    /**
     * Posted on the default EventBus for each session callback, carrying the session that raised
     * it and the kind of change.
     */
    public class SessionEvent {

        private UCCallSession session;
        SessionEventType eventType;

        public SessionEvent(UCCallSession session, SessionEventType eventType) {
            super();
            this.session = session;
            this.eventType = eventType;
        }

        public SessionEventType getEventType() {
            return eventType;
        }
    }

}
