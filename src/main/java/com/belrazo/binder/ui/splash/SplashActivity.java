package com.belrazo.binder.ui.splash;

import android.os.Bundle;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.base.BaseActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

/**
 * The launcher (Navigator code 11). Loading BaseActivity brings the SDK up; with a session this
 * opens the main screen, otherwise the login screen (code 20). The intent it was started with
 * (a share, a link, push extras) is handed on to that screen. It holds no view, and MeetManager
 * does not restore the floating meet window over it.
 */
public class SplashActivity extends BaseActivity {
    private static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean hasSession = BinderAppDelegate.isSessionActive();
        Log.i(TAG, "onCreate(), session active: {}", hasSession);
        if (hasSession) {
            Navigator.navigateToTimeline(this, super.getIntent());
        } else {
            Navigator.navigateToLogin(this, super.getIntent());
        }
        super.finish();
    }
}
