package com.prisavik.apps.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.HomeFragment;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the launcher leads to the sign-in screen; a wrong password shows the error and a
 * stand-in account signs in to the main screen, which opens on its home tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void signsInFromTheLauncherToTheMainScreen() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();

        SignedIn.signIn(login, "alice@portal.example", "wrong");
        assertNull(shadowOf(app).getNextStartedActivity());
        DialogFragment error = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("login_failed_dialog");
        assertTrue(error.getDialog().isShowing());
        assertEquals(app.getString(R.string.Login_failed),
                ((TextView) error.getDialog().findViewById(android.R.id.message)).getText().toString());
        assertFalse(SdkProvider.getInstance().isConnected());

        SignedIn.signIn(login, "alice@portal.example", "alice-pass-1");
        next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("U1001", SdkProvider.getSdk().getUserId());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        SignedIn.idle();
        assertFalse(main.isFinishing());
        ViewPager tabs = (ViewPager) main.findViewById(R.id.tabContent);
        assertEquals(0, tabs.getCurrentItem());
        assertTrue(((RadioButton) main.findViewById(R.id.btn_timeline)).isChecked());
        assertTrue(main.getSupportFragmentManager().getFragments().get(0) instanceof HomeFragment);
        assertTrue(main.getSupportFragmentManager().getFragments().get(0).isVisible());
    }
}
