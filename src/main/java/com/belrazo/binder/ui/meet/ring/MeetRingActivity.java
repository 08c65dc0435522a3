/*
 * Shows a full-screen incoming ring for a meet. It unwraps the ringing board from the launch
 * intent, shows a call-style or meet-style caller view, plays a looping ringtone and vibration
 * while resumed, and lets the user accept or dismiss. A MeetRingPresenterImpl bound to the board
 * closes the screen after a 30-second timeout, when a roster member joins, or when the meet ends.
 * While the screen is paused without being finished, a notification with id 4112 is posted so the
 * ring can be reopened; finish and onDestroy cancel it. Accepting first requests the audio and
 * camera permissions that feature flags call for, then either opens an audio call or joins the
 * meet.
 */
package com.belrazo.binder.ui.meet.ring;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.FeatureChecks;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.ImageLoader;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.util.Log;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

public class MeetRingActivity extends BaseActivity
        implements View.OnClickListener, MeetRingView {
    private static final String TAG = MeetRingActivity.class.getSimpleName();
    private MeetRingPresenter presenter;
    private FancyButton acceptButton;
    private FancyButton declineButton;
    private RippleBackground rippleView;

    private TextView callerNameView;
    private TextView statusView;
    private TextView declineLabel;
    private RoundedImageView avatarView;

    private Userboard meet;
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    /**
     * Set true in onCreate and false in the overridden finish, so only a pause not caused by that
     * finish posts the ring notification.
     */
    private boolean notifyOnPause = true;
    /**
     * Turning the screen off closes the ring through onUserJoined, which finishes the activity.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                onUserJoined();
            }
        }
    };

    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, Navigator.getActivityClass(5));
        if (context instanceof Application) {
            // An activity started from a non-activity context such as the Application needs a new
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags let the ring appear over the lock screen and wake the display.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_ringing);
        Intent intent = getIntent();
        // Expects a Parceler-wrapped UserBinderViewItem under the UserBinderVO key.
        UserBinderViewItem meetVO = Parcels.unwrap(intent.getParcelableExtra("UserBinderVO"));
        meet = meetVO.toUserBinder();
        // Recorded so RingCallManager knows which board is ringing; onDestroy clears it.
        RingCallManager.getInstance().setLastRingMeet(meet);
        notifyOnPause = true;
        IntentFilter mScreenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, mScreenOffFilter); // screen off

        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        if (ringtonePlayer != null) {
            // MediaPlayer.create returns null when the resource cannot be prepared, so every later
            // use checks for null.
            ringtonePlayer.setLooping(true);
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        rippleView = (RippleBackground) findViewById(R.id.ripple);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);

        declineButton = (FancyButton) findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        declineButton.setEnabled(false);
        Drawable icon = BinderAppDelegate.getDrawable(R.drawable.tel_calling_dismiss);
        // LightingColorFilter multiplies each RGB channel by the first value and adds the second,
        // so zero times each channel plus white paints the icon white.
        icon.setColorFilter(new LightingColorFilter(0xFF000000, 0xFFFFFFFF));
        declineButton.setIconResource(icon);

        acceptButton = (FancyButton) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        acceptButton.setEnabled( false);

        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        declineLabel = (TextView) findViewById(R.id.tv_decline);
        // Both buttons are disabled above and enabled here, and the decline label is set to
        // Dismiss.
        enableButtons();

        presenter = new MeetRingPresenterImpl();
        // The model is bound and subscribed before attachView starts the 30-second timeout.
        presenter.bindModel(meet);
        presenter.attachView(this);
        if (meet == null) { return; }
        // A board with API call enabled and at most two members is shown as a one-to-one call from
        // the board owner. Any other board shows the meet name with a meet icon and the branding
        // color.
        if (meet.isApiCallEnabled() && meet.getTotalMembers() <= 2) {
            acceptButton.setBackgroundColor(BinderAppDelegate.getColor(R.color.fab_green));
            statusView.setVisibility(View.GONE);
            avatarView.setBorderWidth(2);
            BinderMember host = meet.getInnerBinderOwner();
            if (host == null) {
                avatarView.setImageResource(R.drawable.user_default_avatar);
            } else {
                String url = host.getPicture4x();
                if (url == null) {
                    avatarView.setImageResource(R.drawable.user_default_avatar);
                } else {
                    ImageLoader.loadAvatarDefault(avatarView, url);
                }
            }

            // The name row is hidden when there is no owner or the owner's display name is empty.
            if (host == null || TextUtils.isEmpty(host.getDisplayName())) {
                callerNameView.setVisibility(View.GONE);
            } else {
                callerNameView.setText(host.getDisplayName());
                callerNameView.setVisibility(View.VISIBLE);
            }
        } else {
            acceptButton.setBackgroundColor(BrandingManager.getInstance().getMeetColor());
            statusView.setVisibility(View.VISIBLE);
            avatarView.setBorderWidth(0);
            avatarView.setImageResource(R.drawable.liveshare_meet_ringcall);
            if (TextUtils.isEmpty(meet.getName())) {
                callerNameView.setText(R.string.Unknown);
            } else {
                callerNameView.setText(meet.getName());
            }
        }
    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void showError(String errMsg) {
    }

    @Override
    public void onRingTimeout() {
        // Calls super.finish directly, skipping the override's notification cancel and task-root
        // exit; onDestroy still cancels any notification that onPause posts.
        super.finish();
    }

    @Override
    public void onUserJoined() {
        super.finish();
    }

    @Override
    public void onMeetEnded() {
        // Ends the ring the same way as a roster join.
        onUserJoined();
    }

    @Override
    public void openMeetScreen() {
        Navigator.navigateToLiveMeet(this, null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        // The pattern {0, 1000, 1000}, repeated from index 0, means no delay, vibrate one second,
        // pause one second, and loop until vibrator.cancel in onPause.
        if (UiUtils.isVibrateMode(this) && vibrator.hasVibrator()) {
            long[] pattern = {0, 1000, 1000};
            vibrator.vibrate(pattern, 0);
        }

        // The isPlaying check keeps a repeated resume from restarting a ringtone that is already
        // playing; a paused player resumes where it stopped.
        if (UiUtils.isRingerNormal(this) && ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        allowScreenOff();
        // Leaves a notification so the ring can be reopened when the user switches away; finish
        // clears the flag first, so finishing posts none.
        if (notifyOnPause) {
            showRingNotification();
        }

        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }

        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            // Stops the presenter's view callbacks and the pending timeout before the activity is
            // destroyed.
            presenter.detachView();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes what onCreate set up: the last-ring board, the screen-off receiver, the player,
        // and the presenter's subscription and timer.
        RingCallManager.getInstance().setLastRingMeet(null);
        unregisterReceiver(screenOffReceiver);
        cancelNotifications();
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (presenter != null) {
            presenter.destroy();
            presenter = null;
        }
        ViewRecycler.clearImageView(avatarView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Codes 104 and 110 match the audio and camera requests in requestMediaPermissions.
        // Granting the first permission in the array runs accept again, which checks once more and
        // may request the next missing permission.
        switch (requestCode) {
            case 104: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accept(null);
                }
                break;
            }
            case 110: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accept(null);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_accept) {
            accept(v);
        } else if (id == R.id.btn_decline) {
            onDismiss();
        }
    }

    private void onDismiss() {
        Log.i(TAG, "onDismiss()");
        finish();
    }

    private void accept(View v) {
        // requestMediaPermissions returns true while a permission is lacking; accept then stops,
        // and it resumes from onRequestPermissionsResult once the permission is granted.
        if (meet == null || requestMediaPermissions()) { return; }
        if (meet.isApiCallEnabled()) {
            // Boards with API call enabled open the audio call screen, and super.finish closes the
            // ring without the override's task-root exit.
            joinMeet();
            super.finish();
        } else {
            final boolean isAudioOn = FeatureChecks.isMeetFloatModeAllowed();
            final boolean isVideoOn = FeatureChecks.isClipScreenAllowed();
            // Default audio follows isMeetFloatModeAllowed and video follows isClipScreenAllowed,
            // the same flags that decide which permissions are requested.
            MeetManager.getInstance().setDefaultMediaFlags(isAudioOn, isVideoOn);
            if (presenter != null) {
                presenter.joinMeet();
            }
            onDismiss();
        }
    }

    private void joinMeet() {
        // Navigates only when the precondition check reports no error; otherwise nothing opens,
        // and accept still closes the ring screen.
        MeetError checkError = MeetManager.getInstance().checkMeetPreconditions(null);
        if (checkError == null && meet != null) {
            Bundle bundle = new Bundle();
            // The call peer is the board owner, passed to the audio call screen under
            // call_peer_user.
            User peer = new User(meet.getInnerBinderOwner());
            bundle.putParcelable("call_peer_user", peer);
            Meet mMeet = DataMapper.mapUserBinderToMeet(meet);
            Navigator.navigateToAudioCall(this, mMeet, bundle);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes back and home presses, so these keys do not close the ring.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void finish() {
        // Cleared before the activity pauses, so the onPause that follows posts no ring
        // notification.
        notifyOnPause = false;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(4112);
        // When the ring is the task's only activity, the app exits through Navigator instead of
        // just finishing.
        if (isTaskRoot()) {
            Navigator.exitApp(this);
        } else {
            super.finish();
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void showRingNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.mx_notification_small_icon).setColor(
                BrandingManager.getInstance().getBrandingColor()).setContentTitle(
                getString(R.string.mx_notification_title)).setContentText(
                getString(R.string.MIM,callerNameView.getText().toString()));

        mBuilder.setAutoCancel(true);
        mBuilder.setTicker(getString(R.string.MIM,callerNameView.getText().toString()));

        // The LED blinks green, one second on and one second off.
        mBuilder.setLights(Color.GREEN, 1000, 1000);

        Intent notificationIntent = new Intent(this, Navigator.getActivityClass(5));
        // The content intent reopens the ring activity class with auto_launch false;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with request code
        // 4112.
        notificationIntent.putExtra("auto_launch", false);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 4112,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(contentIntent);
        NotificationManager nManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        Notification n = mBuilder.build();
        // The ringtone resource is set as the sound directly on the built Notification.
        n.sound = Uri.parse("android.resource://" + getPackageName() + "/"
                + R.raw.meetcalling);
        nManager.notify(4112, n);
    }

    private void cancelNotifications() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(4112);
        if (meet != null) {
            try {
                // The meet session key is also used as a notification id. For example, key 12345
                // cancels notification 12345, while a null or non-numeric key throws
                // NumberFormatException, so only 4112 is cancelled.
                int meetId = Integer.valueOf(meet.getMeetSessionKey());
                notificationManager.cancel(meetId);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void enableButtons() {
        if (declineButton != null) {
            declineButton.setEnabled( true);
        }

        if (declineLabel != null) {
            declineLabel.setText(R.string.Dismiss);
        }

        if (acceptButton != null) {
            acceptButton.setEnabled( true);
        }
    }

    private boolean requestMediaPermissions() {
        // Returns true whenever a needed permission is lacking, even on versions before
        // Marshmallow, where no request is sent.
        boolean requesting = false;
        List<String> permissions = new ArrayList<>();
        if (FeatureChecks.isMeetFloatModeAllowed()) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (FeatureChecks.isClipScreenAllowed()) {
            permissions.add(Manifest.permission.CAMERA);
        }

        // Audio is checked first. When audio is lacking, the whole list, which may also hold
        // CAMERA, goes out with code 104. Camera alone is checked only when audio is not lacking.
        if (FeatureChecks.isMeetFloatModeAllowed() && UiUtils.lacksPermission(
                BinderAppDelegate.getAppContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            if (UiUtils.isMarshmallowOrLater()) {
                super.requestPermissions(permissions.toArray(new String[0]), 104);
            }
            requesting = true;
        } else if (FeatureChecks.isClipScreenAllowed() && UiUtils.lacksPermission(
                BinderAppDelegate.getAppContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            if (UiUtils.isMarshmallowOrLater()) {
                super.requestPermissions(permissions.toArray(new String[0]), 110);
            }
            requesting = true;
        }
        return requesting;
    }
}
