package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sign out from the settings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_email)).setText("alice@portal.example");
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_password)).setText("alice-pass-1");
        login.findViewById(com.prisavik.apps.msc.R.id.button_login).performClick();
        idle();
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        idle();
        return main;
    }

    @Test
    public void signsOutToTheSignInScreen() {
        MainActivity main = signIn();
        main.findViewById(R.id.btn_settings).performClick();
        idle();
        SettingsFragment settings = null;
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                settings = (SettingsFragment) f;
            }
        }
        ListView list = settings.getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getItemId() == Menu.FIRST + 4) {
                list.performItemClick(null, i, i);
            }
        }
        idle();
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("logout_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        assertFalse(SdkProvider.getInstance().isConnected());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, app.getSharedPreferences("last_user", 0).getString("userId", null));
    }
}
