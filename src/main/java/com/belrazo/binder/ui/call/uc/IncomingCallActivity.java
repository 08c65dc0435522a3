/*
 * Ringing screen for an incoming call. It shows over the lock screen, loops a ringtone while in
 * the foreground, and shows the caller's name and avatar. It hands the Call to CallPresenterImpl,
 * which closes the screen through onCallStateChanged or finishCall. For its lifetime the call is
 * recorded as CallManager's last ring call, and the notification posted under the call's id is
 * cancelled. Accept checks the meet preconditions and moves to the call screen; reject is
 * delegated to the presenter.
 */
package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener, CallView {
    private static final String TAG = IncomingCallActivity.class.getSimpleName();

    private TextView callerNameView;
    private TextView statusView;
    private TextView declineView;
    private FancyButton rejectButton;
    private FancyButton acceptButton;
    private RoundedImageView avatarView;
    private Call call;
    private MediaPlayer ringtone;
    private CallPresenter callPresenter;


    public static Intent newIntent(Context context, Call call) {
        Intent intent = new Intent(context, Navigator.getActivityClass(17));
        if (call != null) {
            // Stored under "call_item", which onCreate reads back; without a call no extra is
            // added and the screen runs with a null call.
            intent.putExtra("call_item", call);
        }

        // FLAG_ACTIVITY_NEW_TASK lets this intent be started from a context that is not an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();

        // These flags let the ringing screen appear over the keyguard and wake the screen.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setFinishOnTouchOutside(false);

        setContentView(R.layout.activity_call_ringing);

        // May be null when the extra is missing; the later call checks cover that case.
        this.call = getIntent().getParcelableExtra("call_item");
        // Cleared again in onDestroy, so the record lasts exactly as long as this screen.
        CallManager.getInstance().setLastRingCall(this.call);
        cancelNotification();

        this.ringtone = MediaPlayer.create(this, R.raw.meetcalling);
        // The ringtone loops until onPause pauses it and is released in onDestroy.
        this.ringtone.setLooping(true);

        this.callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        this.statusView = (TextView) findViewById(R.id.tv_status);
        this.rejectButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        this.rejectButton.setOnClickListener(this);
        this.acceptButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        this.acceptButton.setOnClickListener(this);
        this.avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        this.declineView = (TextView) findViewById(R.id.tv_decline);

        if (call != null) {
            String peerName = call.getPeerName();
            if (!TextUtils.isEmpty(peerName)) {
                callerNameView.setText(peerName);
            } else {
                callerNameView.setText(R.string.Unknown);
            }

            // A default avatar shows until the asynchronous fetch completes; a failed fetch only
            // logs and keeps the default.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            call.fetchPeerAvatar(new AsyncCallbacks.Callback<String>() {
                @Override
                public void onCompleted(String result) {
                    onAvatarFetched(result);
                }

                public void onAvatarFetched(String result) {
                    Log.i(TAG, "fetchPeerAvatar: completed");
                    ImageLoader.loadAvatarDefault(avatarView, result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }
            });
        }

        callPresenter = new CallPresenterImpl();
        callPresenter.bindModel(this.call);
        callPresenter.attachView(this);
    }


    @Override
    protected void onStart() {
        super.onStart();

        if (this.call != null) {
            CallState state = this.call.getState();
            Log.i(TAG, "onStart: state={}", state);
            // A call that already finished, for example when the screen is reopened after the
            // caller hung up, closes the screen at once.
            if (state != null && state.isFinished()) {
                super.finish();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The screen stays on and the ringtone plays only while this activity is in the
        // foreground; onPause undoes both.
        keepScreenOn();
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        allowScreenOff();
        if (ringtone != null && ringtone.isPlaying()) {
            ringtone.pause();
        }
    }

    @Override
    protected void onDestroy() {
        CallManager.getInstance().setLastRingCall(null);
        if (callPresenter != null) {
            // The view is detached before destroy, so late bus events or reject callbacks do not
            // reach a finishing activity.
            callPresenter.detachView();
            callPresenter.destroy();
        }

        if (ringtone != null) {
            ringtone.release();
            ringtone = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialpad_floating_action_button2) {
            acceptCall();
        } else if (id == R.id.dialpad_floating_action_button) {
            rejectCall();
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errorMsg) {

    }

    @Override
    public void onCallStateChanged(CallState status) {
        // 1. Failed/Ended ==> Finish this page
        // 2. Connecting ==> Automatic finish this page
        Log.i(TAG, "onCallStateChanged: status={}", status);
        // Each state listed here closes the screen; any other state leaves it ringing.
        if (status == CallState.ENDED || status == CallState.FAILED || status == CallState.CONNECTED
                || status == CallState.CONNECTING || status == CallState.DECLINED
                || status == CallState.NO_ANSWER || status == CallState.CANCELED) {
            super.finish();
        }
    }

    @Override
    public void finishCall() {
        super.finish();
    }

    private void acceptCall() {
        MeetError err = MeetManager.getInstance().checkMeetPreconditions(null);
        // If a precondition fails, the method returns and the screen keeps ringing.
        if (err != null) {
            return;
        }

        // The screen closes only after navigating to the call screen with this call.
        Navigator.navigateToUCCall(this, call, null);
        super.finish();
    }

    private void rejectCall() {
        if (callPresenter != null) {
            callPresenter.reject();
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void cancelNotification() {
        if (call != null) {
            NotificationManager nm = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // The cast keeps only the low 32 bits of the call id as the notification id.
            nm.cancel((int) call.getId());
        }
    }
}
