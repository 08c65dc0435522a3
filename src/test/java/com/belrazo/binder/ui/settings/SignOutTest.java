package com.belrazo.binder.ui.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.widget.ListView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.adapter.MenuItem2;
import com.belrazo.binder.ui.home.MainActivity;
import com.prisavik.apps.msc.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Sign out from the settings tab of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SignOutTest {

    /** Opens the settings tab; returns its list. */
    public static ListView settingsList(MainActivity main) {
        main.findViewById(R.id.btn_settings).performClick();
        SignedIn.idle();
        ListView list = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof SettingsFragment) {
                list = ((SettingsFragment) f).getListView();
            }
        }
        return list;
    }

    /** Opens the settings tab and taps its row with the given item id; returns that row. */
    public static MenuItem2 tapSetting(MainActivity main, int itemId) {
        MenuItem2 tapped = null;
        ListView list = settingsList(main);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof MenuItem2 && ((MenuItem2) item).getItemId() == itemId) {
                tapped = (MenuItem2) item;
                list.performItemClick(null, i, i);
            }
        }
        SignedIn.idle();
        return tapped;
    }

    /** Taps Sign Out in the settings tab and confirms it. */
    public static void signOut(MainActivity main) {
        tapSetting(main, Menu.FIRST + 4);
        DialogFragment confirm = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("logout_confirm");
        ((AlertDialog) confirm.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.idle();
    }

    @Test
    public void signsOutToTheSignInScreen() {
        signOut(SignedIn.alice());

        assertFalse(SdkProvider.getInstance().isConnected());
        SignedIn.next(LoginActivity.class);
        assertNull(RuntimeEnvironment.getApplication().getSharedPreferences("last_user", 0).getString("userId", null));
    }

    /** The sign-out question, left open while the user was away from the app, still closes when dismissed. */
    @Test
    public void aQuestionLeftOpenWhileAwayClosesWhenDismissed() {
        SignedIn.signIn(Robolectric.buildActivity(LoginActivity.class).setup().get(), "alice@portal.example", "alice-pass-1");
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        SignedIn.idle();
        tapSetting(main.get(), Menu.FIRST + 4);
        DialogFragment confirm = (DialogFragment) main.get().getSupportFragmentManager().findFragmentByTag("logout_confirm");

        main.pause().stop().restart().resume();
        SignedIn.idle();
        confirm.dismiss();
        SignedIn.idle();
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("logout_confirm"));
    }
}
