/*
 * Screen that hosts a single LiveMeetFragment with a fixed orientation. newIntent and
 * newPanelIntent build intents for the activity class Navigator returns for 4. Both add
 * FLAG_ACTIVITY_NEW_TASK when the caller is the Application context, because Android needs that
 * flag to start an activity from outside an activity. onCreate starts the meet service only on a
 * fresh creation and only when the feature flag is on. It then adds the fragment, passing the
 * intent's extras as its arguments. When MeetService's notification launches the screen, the
 * meet_foreground_notification extra marks it. onPause then sends the user up to the parent screen
 * once this activity finishes.
 */
package com.belrazo.binder.ui.meet;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.FragmentUtils;

public class LiveMeetActivity extends BaseActivity
{
    private static final String TAG = LiveMeetActivity.class.getSimpleName();

    private boolean foreground;

    /**
     * A null bundle gives an intent with no extras.
     */
    public static Intent newIntent(Context context, Bundle bundle) {
        Intent intent = new Intent(context, Navigator.getActivityClass(4));

        if (context instanceof Application)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (bundle != null)
            intent.putExtras(bundle);

        return intent;
    }

    /**
     * Puts exactly two int extras, panel_id and floating_orientation, and no other bundle.
     */
    public static Intent newPanelIntent(Context context, int panelId, int rotation)
    {
        Intent intent = new Intent(context, Navigator.getActivityClass(4));

        if (context instanceof Application)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.putExtra("panel_id", panelId);
        intent.putExtra("floating_orientation", rotation);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A non-null savedInstanceState means the activity is being recreated, so the service is
        // not started a second time.
        if (null == savedInstanceState) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.enable_meet_service)) {
                MeetManager.getInstance().startMeetService(this);
            }
        }

        super.setContentView(R.layout.activity_live_meet);
        Intent i = getIntent();
        Bundle bundle = null;
        if (null != i) {
            // Stays false when the extra is missing, for example for intents built by newIntent
            // without it.
            foreground = i.getBooleanExtra("meet_foreground_notification", false);
            bundle = i.getExtras();
        }

        LiveMeetFragment f = (LiveMeetFragment) FragmentUtils.
                findFragmentById(getSupportFragmentManager(), R.id.MX_RootView);
        // After recreation the fragment manager has already restored the fragment into
        // MX_RootView, so adding a new one would stack a second fragment.
        if (null == f) {
            FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), new LiveMeetFragment(),
                    bundle, R.id.MX_RootView);
        }
        // Volume keys control the voice call stream while this activity is shown
        this.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);

    }

    @Override
    protected boolean isOrientationFixed()
    {
        return true;
    }

    @Override
    protected void onPause()
    {
        super.onPause();

        // Runs only when the activity is really closing and was opened from the foreground
        // notification.
        if (isFinishing() && foreground) {
            Intent upIntent = NavUtils.getParentActivityIntent(this);
            if (upIntent != null) {
                // If the parent must be in a new task, or nothing lies beneath this activity, a
                // fresh back stack is built with the parent on it. Otherwise it navigates up to
                // the parent already in the task.
                if (NavUtils.shouldUpRecreateTask(this, upIntent)
                        || isTaskRoot()) {
                    TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
                } else {
                    NavUtils.navigateUpTo(this, upIntent);
                }
            }

        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Gives volume-key handling back to the system default, undoing the STREAM_VOICE_CALL
        // setting made in onCreate.
        this.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }
}
