/*
 * Shows and hides a floating call view holding the peer name and mute state taken from a Bundle,
 * and picks the activity's exit transition from where the view last sat. show keeps the arguments
 * and, when the activity may draw overlays, creates the view on demand, fills it, makes it visible
 * and overrides the pending transition. hide records the view's orientation before dropping it, so
 * the next show animates toward that position.
 */
package com.belrazo.binder.ui.billing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.call.uc.FloatingCallView;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.util.Log;

public class FloatViewHelper {
    private static final String TAG = FloatViewHelper.class.getSimpleName();
    /**
     * Null while hidden; a new view is created on each show after a hide.
     */
    protected FloatingCallView floatView;
    private final FloatingCallView.FloatingViewListener listener;
    private boolean isShowing;
    /**
     * Orientation last read from the view by hide; 0 before any hide, or when hide runs with no
     * view.
     */
    private int orientation = 0;

    private Bundle arguments;

    public FloatViewHelper(FloatingCallView.FloatingViewListener listener) {
        this.listener = listener;
    }

    public static FloatViewHelper create(FloatingCallView.FloatingViewListener listener) {
        return new FloatViewHelper(listener);
    }

    public void hide() {
        isShowing = false;
        // Must be read before removeViews2 nulls floatView, or it would always come back as 0.
        orientation = getOrientation();
        removeViews2();
    }

    public void show(Activity activity, Bundle args) {
        this.arguments = args;
        Log.i(TAG, "showFloatView  mArguments==" + arguments);
        switchToFloating2(activity, args);
    }

    public Bundle getArguments() {
        Log.i(TAG, "getArguments  mArguments==" + arguments);
        return arguments;
    }

    private void removeViews2() {
        Log.d(TAG, "removeViews()");
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView = null;
        }
    }

    private void ensureView() {
        if (floatView == null) {
            floatView = createView();
            // The listener is attached only when a view is created, so one listener serves every
            // view this helper makes.
            floatView.setOnFloatingViewListener(listener);
        }
    }

    private int getOrientation() {
        return floatView == null ? 0 : floatView.getOrientation();
    }

    private String getPeerName() {
        return arguments == null ? null : arguments.getString("call_peer_name");
    }

    private boolean isMuted() {
        // Mute defaults to false when the bundle or the key is missing.
        return arguments != null ? arguments.getBoolean("call_is_muted", false) : false;
    }

    private void showFloatView(final String callPeerName, final boolean callIsMuted) {
        isShowing = true;
        ensureView();
        floatView.setCallInfo(callPeerName, callIsMuted);
        floatView.setVisibility(View.VISIBLE);
    }

    private void switchToFloating2(Activity activity, Bundle arguments) {
        // A null activity or bundle only logs a warning; if overlays are not allowed, nothing is
        // shown and no transition is set.
        if (activity != null && arguments != null) {
            if (!UiUtils.canDrawOverlays(activity)) {
                Log.d(TAG, "switchToFloating(), the meet is ended.");
            } else {
                Log.d(TAG, "switchToFloating(), mFloatingOrientation={}", orientation);
                showFloatView(getPeerName(), isMuted());
                // exit animation towards the floating view's last position
                switch (orientation) {
                    // Enter animation 0 means none; e.g. a hide that recorded 3 makes the next
                    // show exit with zoom_out_to_south_west, and values outside 0 to 7 leave the
                    // default transition.
                    case 0:
                        activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                        break;
                    case 1:
                        activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                        break;
                    case 2:
                        activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                        break;
                    case 3:
                        activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                        break;
                    case 4:
                        activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                        break;
                    case 5:
                        activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                        break;
                    case 6:
                        activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                        break;
                    case 7:
                        activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                        break;
                }
            }
        } else {
            Log.w(TAG, "switchToFloating(), invalid arguments!");
        }
    }

    private FloatingCallView createView() {
        // Built on the application context, so the view is not tied to the activity passed to
        // show.
        return new FloatingCallView(BinderAppDelegate.getAppContext());
    }
}
