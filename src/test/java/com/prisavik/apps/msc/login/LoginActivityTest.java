package com.prisavik.apps.msc.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.prisavik.apps.msc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The sign-in screen's other ways in: SSO, a restored session, and the reset-password page. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ActivityController<LoginActivity> openLogin() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, next).setup();
    }

    private Intent nextStarted() {
        SignedIn.idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signsInWithSsoThroughTheBrowserCallback() {
        ActivityController<LoginActivity> controller = openLogin();
        LoginActivity login = controller.get();

        login.findViewById(R.id.btn_other_login).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/ssologin?type=android&target=belrazo-sso-login://",
                browser.getDataString());

        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("belrazo-sso-login://?c_user=U1001&token=tok-bob")));
        assertNull(nextStarted());
        assertNotNull(login.getSupportFragmentManager().findFragmentByTag("login_failed_dialog"));

        controller.newIntent(new Intent(Intent.ACTION_VIEW,
                Uri.parse("belrazo-sso-login://?c_user=U1001&token=tok-alice")));
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals("U1001", SdkProvider.getSdk().getUserId());
    }

    @Test
    public void signsInWithSsoLinkThatOpensTheScreen() {
        openLogin();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("belrazo-sso-login://?c_user=U1001&token=tok-alice"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, link).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void restoresTheSessionWithoutTheSignInForm() {
        LoginActivity login = openLogin().get();
        SignedIn.signIn(login, "bob@portal.example", "bob-pass-2");
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(again.isFinishing());
        assertEquals("U1002", app.getSharedPreferences("last_user", 0).getString("userId", null));
    }

    @Test
    public void opensTheResetPasswordPage() {
        LoginActivity login = openLogin().get();
        login.findViewById(R.id.btn_forget_password).performClick();
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://portal.example/resetpassword?view_model=simple", browser.getDataString());
    }
}
