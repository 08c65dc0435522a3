/*
 * Moves an in-progress meet between its full-screen panel and a floating overlay view, held by one
 * shared instance. switchToFloating checks the meet state and overlay permission, records the
 * panel id, shows the overlay through show() and plays an exit animation chosen from the last
 * saved orientation. switchToFullScreen saves the overlay's orientation, hands control back
 * through a listener or through navigation that uses that panel id and orientation, and then tears
 * the overlay down. The showing flag, overlay view, orientation and panel id are state shared by
 * these calls.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.callback.VoidCallback;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.call.mxaudio.AudioCallManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.sdk.meet.impl.MeetClientImpl;
import com.belrazo.sdk.meet.impl.MeetSessionImpl;
import com.belrazo.util.Log;

/**
 * A helper class can switch the meet between the fullscreen view and floating view.
 */
public class MeetFloatManager {
    private static final String TAG = MeetFloatManager.class.getSimpleName();
    private static MeetFloatManager instance;
    /**
     * True only after show() passes all its checks; switchToFullScreen and dismiss clear it, but
     * release does not.
     */
    private boolean showing;
    private MeetFloatViewImpl floatView;
    /**
     * Orientation saved by switchToFullScreen; it picks the exit animation in switchToFloating and
     * starts at 0.
     */
    private int orientation = 0;
    /**
     * Panel id from the last accepted switchToFloating, passed back when navigating to the
     * full-screen panel.
     */
    private int panelId;

    public static MeetFloatManager getInstance() {
        if (instance == null) {
            synchronized (MeetFloatManager.class) {
                if (instance == null) {
                    instance = new MeetFloatManager();
                }
            }
        }
        return instance;
    }

    private MeetFloatManager() {

    }

    public boolean isShowing() {
        return showing;
    }

    public void switchToFloating(int panelID, Activity activity) {
        if (activity == null) {
            Log.w(TAG, "switchToFloating(), <activity> cannot be null!");
            return;
        }

        // Floating is allowed only while a meet is in progress, roster notifications are off and
        // the app may draw overlays; otherwise only a warning is logged.
        if (MeetManager.isMeetInProgress() && !MeetManager.getInstance().isRosterNotificationEnabled()
                && UiUtils.canDrawOverlays(activity)) {
            Log.i(TAG, "switchToFloating(), mFloatingOrientation={}", orientation);
            this.panelId = panelID;
            show();
            // Values 0 to 7 each map to one exit animation, and any other value keeps the default
            // transition. The animation is applied even if show() returned early.
            switch (orientation) {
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
        } else {
            Log.w(TAG, "switchToFloating(), the meet is ended.");
        }
    }

    public void switchToFullScreen() {
        Log.d(TAG, "switchToFullScreen()");
        showing = false;
        // Read before removeViews, because removeViews nulls floatView and currentOrientation
        // would then fall back to 0.
        orientation = currentOrientation();
        VoidCallback listener = MeetUiSettings.getOnLeaveMeetFloatViewListener();
        MeetSessionImpl meetSession = MeetClientImpl.getInstance().getMeetSession();
        // Only one handoff runs. The app-level leave listener goes first, then the session's
        // switch-to-normal listener, which still receives the overlay because removeViews comes
        // after. If neither is set, the live meet panel opens with the saved panel id and
        // orientation.
        if (listener != null) {
            listener.onCallback();
        } else if (meetSession != null && meetSession.getSwitchToNormalViewActionListener() != null) {
            meetSession.getSwitchToNormalViewActionListener().onAction(floatView, null);
        } else {
            Navigator.navigateToLiveMeetPanel(
                    BinderAppDelegate.getAppContext(), panelId, orientation);
        }
        removeViews();
    }

    public void release() {
        removeViews();
    }

    /**
     * Unlike release, this also clears showing, so isShowing reports false afterwards.
     */
    public void dismiss() {
        showing = false;
        release();
    }

    /**
     * Shows the overlay again for the current panel id; show()'s checks can still refuse it.
     */
    public void restore() {
        show();
    }

    public void removeViews() {
        Log.d(TAG, "removeViews()");
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removePageView();
            floatView.removeAvatarView();
            // Dropping the reference makes the next show() inflate a fresh view.
            floatView = null;
        }
    }

    private void inflateView() {
        if (floatView == null) {
            LayoutInflater inflater = LayoutInflater.from(BinderAppDelegate.getAppContext());
            // Inflated with the application context and no parent; the layout's root must be a
            // MeetFloatViewImpl or this cast fails.
            floatView = (MeetFloatViewImpl) inflater.inflate(R.layout.layout_meet_indicator, null);
        }
    }

    private int currentOrientation() {
        return floatView == null ? 0 : floatView.getOrientation();
    }

    private void show() {
        // Each check returns early without touching showing, so a refused show keeps the previous
        // flag value.
        if (!UiUtils.canDrawOverlays(BinderAppDelegate.getAppContext())) {
            Log.w(TAG, "switchToFloating(), no permission to perform SYSTEM_ALERT_WINDOW");
            return;
        }
        if (CallManager.getInstance().isCallActive()) {
            Log.w(TAG, "show: ignore, uc call ui is active.");
            return;
        }
        if (AudioCallManager.getInstance().isCallActive()) {
            Log.w(TAG, "show: ignore, audio call ui is active.");
            return;
        }
        if (MeetManager.getInstance().isRosterNotificationEnabled()) {
            Log.w(TAG, "show: ignore, meet ui is active.");
            return;
        }

        Log.i(TAG, "show");
        showing = true;
        inflateView();
        floatView.attachPresenter();
        floatView.setVisibility(View.VISIBLE);
    }
}
