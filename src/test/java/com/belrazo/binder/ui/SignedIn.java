package com.belrazo.binder.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;
import com.prisavik.apps.msc.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the job tests: signs in on the sign-in screen and follows the app to the screens it opens. */
public final class SignedIn {
    private SignedIn() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signs in as the given account and opens the main screen that sign-in leads to. */
    public static MainActivity main(String email, String password) {
        signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), email, password);
        return (MainActivity) next(MainActivity.class);
    }

    /** Types the address and password on the sign-in screen and taps its sign-in button. */
    public static void signIn(LoginActivity login, String email, String password) {
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_email)).setText(email);
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_password)).setText(password);
        login.findViewById(com.prisavik.apps.msc.R.id.button_login).performClick();
        idle();
    }

    /** Starts the SDK the way BinderAppDelegate.initInternalSdk does, on the core stand-in. */
    public static BelrazoSdk startSdk() {
        BelrazoSdk sdk = SdkProvider.getInstance();
        sdk.reset();
        SdkConfig config = new SdkConfig();
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getAbsolutePath();
        config.domainUrl = "https://portal.example";
        sdk.init(config);
        idle();
        return sdk;
    }

    /** Signs in through the login service alone, without the sign-in screen. */
    public static void withService(String email, String password) {
        new LoginServiceImpl().loginWithEmail(email, password, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void value) {
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError("sign-in failed: " + errorCode + " " + message);
            }
        });
        idle();
    }

    public static MainActivity alice() {
        return main("alice@portal.example", "alice-pass-1");
    }

    /** Builds the next activity the app started, which must be of the given type. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + ", started " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }
}
