/*
 * Pauses meet VoIP audio while a phone call is active and restores it afterwards. Answered
 * incoming calls and started outgoing calls leave VoIP and turn off meeting voice. Ended and
 * missed calls restore both, but only when this class left VoIP first.
 */
package com.belrazo.binder.ui.meet.misc;

import android.content.Context;

import com.belrazo.binder.ui.base.PhoneStateReceiver;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

import java.util.Date;

public class CallReceiver extends PhoneStateReceiver {
    private static final String TAG = CallReceiver.class.getSimpleName();
    /**
     * Static so the mark set when a call starts survives to the matching end event, even across
     * receiver instances.
     */
    private static boolean voipLeft = false;

    @Override
    protected void onIncomingCallAnswered(Context context, String number, Date start) {
        onCallStarted();
    }

    @Override
    protected void onOutgoingCallStarted(Context context, String number, Date start) {
        onCallStarted();
    }

    @Override
    protected void onIncomingCallEnded(Context context, String number, Date start, Date end) {
        Log.i(TAG, "onIncomingCallEnded");
        onCallEnded();
    }

    @Override
    protected void onOutgoingCallEnded(Context context, String number, Date start, Date end) {
        Log.i(TAG, "onOutgoingCallEnded");
        onCallEnded();
    }

    @Override
    protected void onMissedCall(Context context, String number, Date start) {
        Log.i(TAG, "onMissedCall");
        onCallEnded();
    }

    private void onCallStarted() {
        Log.i(TAG, "callStarted");
        if (MeetManager.getInstance() != null) {
            voipLeft = true;
            MeetManager.getInstance().saveAndLeaveVoip();
            MeetManager.getInstance().disableVoiceInMeeting();
        }
    }

    private void onCallEnded() {
        Log.i(TAG, "callEnded: isVoipLeft={}", voipLeft);
        // Cleared before restoring, so a second end event, such as a missed call after an ended
        // one, does not restore twice.
        if (MeetManager.getInstance() != null && voipLeft) {
            voipLeft = false;
            MeetManager.getInstance().restoreVoip();
            MeetManager.getInstance().restoreVoiceSettings();
        }
    }
}
