package com.belrazo.binder.ui.conversation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.UserBinderManager;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.prisavik.apps.msc.R;
import com.prisavik.apps.msc.login.LoginActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** Test support: the person's way in, from the launcher through the sign-in screen. */
public final class ConversationSteps {
    private static ActivityController<MainActivity> main;

    private ConversationSteps() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, giving background work up to 5 s. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 50 && !condition.call(); i++) {
            Thread.sleep(100);
            idle();
        }
    }

    public static Intent nextStarted() {
        idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Launcher, sign-in screen, then the main screen the app opens after sign-in. */
    public static MainActivity asAlice() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        LoginActivity login = open(LoginActivity.class, nextStarted());
        ((EditText) login.findViewById(R.id.edt_email)).setText("alice@portal.example");
        ((EditText) login.findViewById(R.id.edt_password)).setText("alice-pass-1");
        login.findViewById(R.id.button_login).performClick();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        main = Robolectric.buildActivity(MainActivity.class, next).setup();
        idle();
        return main.get();
    }

    /** Hands an intent the app started for the main screen to the running main screen. */
    public static MainActivity toMain(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        main.newIntent(intent);
        idle();
        return main.get();
    }

    /** The text of a text view under the given view. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of a text view of the given screen. */
    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Taps the row or button showing the given text: its nearest clickable container. */
    public static void tap(View root, String shown) {
        View view = find(root, shown);
        if (view == null) {
            throw new AssertionError("nothing shows " + shown);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
        idle();
    }

    public static View find(View view, String shown) {
        if (view instanceof TextView && shown.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), shown);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens the first conversation of the list on the main screen, as a tap on its row does. */
    public static BinderActivity openFirstConversation(MainActivity main) {
        ListView list = (ListView) main.findViewById(android.R.id.list);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        return open(BinderActivity.class, nextStarted());
    }

    /** Long-presses a row and picks an item of the context menu that opens, by its title. */
    public static void pickFromMenu(View row, String title) {
        row.performLongClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(((MenuItem) items.getItemAtPosition(i)).getTitle().toString())) {
                items.performItemClick(items.getChildAt(i), i, i);
                idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** A conversation of Alice's with the given people, made through the app's own service. */
    public static Userboard conversationWith(String... emails) {
        final Userboard[] made = new Userboard[1];
        InviteesVO invitees = new InviteesVO();
        invitees.setEmails(Arrays.asList(emails));
        new UserBinderManager().startConversation(invitees, true, new AsyncCallbacks.Callback<Userboard>() {
            @Override
            public void onCompleted(Userboard value) {
                made[0] = value;
            }

            @Override
            public void onError(int errorCode, String message) {
                throw new AssertionError(errorCode + " " + message);
            }
        });
        idle();
        return made[0];
    }
}
