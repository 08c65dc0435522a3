/*
 * Hosts the audio call screen. createIntent builds a new-task intent that carries the given
 * extras. onCreate adds an AudioCallFragment with those extras only when the container is empty,
 * so a recreated activity keeps the fragment it restored. AudioCallManager is marked active while
 * this activity lives, and back presses are ignored.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtils;

public class AudioCallActivity extends BaseActivity {

    public static Intent createIntent(Context context, Bundle args) {
        Intent intent = new Intent(context, Navigator.getActivityClass(19));
        if (args != null) {
            intent.putExtras(args);
        }
        // Starting an activity from a context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.setContentView(R.layout.activity_uc_call);
        Fragment fragment = FragmentUtils.findFragmentById(getSupportFragmentManager(), R.id.call_fragment);
        if (fragment == null) {
            Bundle bundle = null;
            Intent intent = super.getIntent();
            if (intent != null) {
                bundle = intent.getExtras();
            }
            fragment = AudioCallFragment.newInstance();
            FragmentUtils.addFragmentWithArgs(getSupportFragmentManager(), fragment, bundle, R.id.call_fragment);
        }

        // AudioCallManager.isCallActive reports true while this flag is set, whatever state the
        // session is in.
        AudioCallManager.getInstance().setActive(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AudioCallManager.getInstance().setActive(false);
    }

    @Override
    public void onBackPressed() {
        // ignore back key press
    }

}
