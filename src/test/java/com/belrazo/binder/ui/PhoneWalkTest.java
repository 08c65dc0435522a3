package com.belrazo.binder.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.home.MainActivity;
import com.belrazo.binder.ui.splash.SplashActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * On a phone of 360 by 740 dp, walks from the launcher by touch through sign-in, the main screen's tabs and
 * what they open: every control shown on each screen has a size, lies on the screen and takes a touch at its centre.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhoneWalkTest {
    private final List<String> faults = new ArrayList<>();

    @Test
    public void everyControlOnTheWayInTakesATouch() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Robolectric.buildActivity(SplashActivity.class, launch).setup();
        Activity login = opened("sign-in");
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_email)).setText("alice@portal.example");
        ((EditText) login.findViewById(com.prisavik.apps.msc.R.id.edt_password)).setText("alice-pass-1");
        tap(login.findViewById(com.prisavik.apps.msc.R.id.button_login));
        Activity main = opened("chats");
        tap(main.findViewById(R.id.header_view).findViewById(R.id.create_conversation_button));
        menu("new conversation menu");
        tap(main.findViewById(R.id.btn_meet));
        check(main, "meet");
        tap(((View) main.findViewById(R.id.list_calendar).getParent()).findViewById(R.id.btn_right_image));
        menu("meet menu");
        for (int tab : new int[] {R.id.btn_contacts, R.id.btn_categories, R.id.btn_portal,
                R.id.btn_settings}) {
            tap(main.findViewById(tab));
            check(main, main.getResources().getResourceEntryName(tab));
        }
        tap(main.findViewById(R.id.layout_my_profile_header));
        opened("profile editor");
        for (int button : new int[] {R.id.btn_mentionme, R.id.btn_favorite, R.id.btn_todo, R.id.global_search_button}) {
            tap(main.findViewById(button));
            opened(main.getResources().getResourceEntryName(button));
        }
        assertEquals(new ArrayList<String>(), faults);
    }

    /** Notes the faults of the menu that the app popped up last, and closes it. */
    private void menu(String screen) {
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        collect(menu.getContentView().getRootView(), screen);
        menu.dismiss();
    }

    /** Builds the activity that the app started last and notes the faults of its screen. */
    private Activity opened(String screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
        check(activity, screen);
        return activity;
    }

    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** Notes each shown control of the screen that is 0 px, off the screen or covered at its centre. */
    private void check(Activity activity, String screen) {
        settle();
        collect(activity.getWindow().getDecorView(), screen);
    }

    private void collect(View view, String screen) {
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        if (!view.isShown() || parent != null && !parent.getGlobalVisibleRect(new Rect())) {
            return; // hidden, or on a page that isn't on the screen
        }
        boolean scrolled = view.getParent() instanceof AbsListView || view.getParent() instanceof ScrollView;
        boolean words = view instanceof TextView && ((TextView) view).getText().length() > 0;
        if ((view.isClickable() || words) && !scrolled) {
            String fault = fault(view);
            if (fault != null) {
                faults.add(screen + ": " + fault);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), screen);
            }
        }
    }

    private static String fault(View view) {
        Rect shown = new Rect();
        String name = view.getClass().getSimpleName() + (view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "");
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return name + " is 0 px";
        }
        if (!view.getGlobalVisibleRect(shown) || shown.isEmpty()) {
            return name + " is off the screen";
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getWidth()
                < ((TextView) view).getPaint().measureText(((TextView) view).getText(), 0, 1) + view.getPaddingLeft()) {
            return name + " is too narrow for its words";
        }
        if (!view.isClickable()) {
            return null;
        }
        View hit = hit(view.getRootView(), shown.centerX(), shown.centerY());
        for (View v = hit; v != null; v = v.getParent() instanceof View ? (View) v.getParent() : null) {
            if (v == view) {
                return null;
            }
        }
        return name + " is covered by " + (hit == null ? "nothing" : hit.getClass().getSimpleName());
    }

    /** The view that a touch at (x, y) reaches: the topmost clickable one there. */
    private static View hit(View view, int x, int y) {
        Rect shown = new Rect();
        if (!view.isShown() || !view.getGlobalVisibleRect(shown) || !shown.contains(x, y)) {
            return null;
        }
        if (view instanceof ViewGroup) {
            for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
                View hit = hit(((ViewGroup) view).getChildAt(i), x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() ? view : null;
    }

    /** Touches the control at its centre, as a finger would; it must be one that takes the touch. */
    private void tap(View view) {
        settle();
        String fault = fault(view);
        if (fault != null) {
            throw new AssertionError("can't touch: " + fault);
        }
        Rect shown = new Rect();
        view.getGlobalVisibleRect(shown);
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, shown.centerX(), shown.centerY(), 0));
        }
        settle();
    }
}
