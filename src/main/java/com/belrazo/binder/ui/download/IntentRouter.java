package com.belrazo.binder.ui.download;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.scheme.SchemeConfig;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.util.Log;

/**
 * Routes the app's own links, "&lt;scheme&gt;://?action=...", that arrive in an activity's
 * intent: "action=meetlist&amp;boardid=B" (written into calendar events) opens that meet's binder,
 * "action=joinmeet&amp;meetid=M" joins that meet. Signed out, only a meet can be joined,
 * anonymously under the user name the login screen asks for (extra "username"); every other link
 * stays in the intent that login hands on to the main screen.
 */
public class IntentRouter {
    private static final String TAG = IntentRouter.class.getSimpleName();

    /**
     * The application sets the scheme before any screen starts.
     */
    public static String SCHEME = SchemeConfig.appScheme;
    public static String scheme = SCHEME;

    public enum SsoAction {
        NONE,
        MEET_LIST,
        JOIN_MEET
    }

    private IntentRouter() {
    }

    public static SsoAction getAction(Intent intent) {
        Uri uri = getAppLink(intent);
        if (uri != null) {
            String action = uri.getQueryParameter("action");
            if ("meetlist".equals(action) && !TextUtils.isEmpty(uri.getQueryParameter("boardid"))) {
                return SsoAction.MEET_LIST;
            }
            if ("joinmeet".equals(action) && !TextUtils.isEmpty(uri.getQueryParameter("meetid"))) {
                return SsoAction.JOIN_MEET;
            }
        }
        return SsoAction.NONE;
    }

    public static SsoAction resolveAction(Intent intent) {
        return getAction(intent);
    }

    /**
     * Signed out: joins the linked meet anonymously when the intent carries a user name. Returns
     * whether the intent was used.
     */
    public static boolean routeIntent(final Activity activity, Intent intent) {
        if (getAction(intent) != SsoAction.JOIN_MEET) {
            return false;
        }
        String userName = intent.getStringExtra("username");
        if (TextUtils.isEmpty(userName)) {
            Log.w(TAG, "routeIntent(), no user name to join the meet");
            return false;
        }
        String meetId = getAppLink(intent).getQueryParameter("meetid");
        ProgressHelper.show(activity, BinderAppDelegate.getString(R.string.Joining));
        MeetManager.getInstance().joinMeetAnonymously(meetId, userName, new JoinCallback(activity));
        return true;
    }

    public static boolean route(Activity activity, Intent intent) {
        return routeIntent(activity, intent);
    }

    /**
     * Signed in: opens the linked binder or joins the linked meet. Returns whether the intent was
     * one of the app's links.
     */
    public static boolean handleIntent(final Activity activity, Intent intent) {
        SsoAction action = getAction(intent);
        Log.d(TAG, "handleIntent(), action={}", action);
        if (action == SsoAction.MEET_LIST) {
            final String boardId = getAppLink(intent).getQueryParameter("boardid");
            BinderUiUtils.loadUserBinder(boardId, new AsyncCallbacks.Callback<Userboard>() {
                @Override
                public void onCompleted(Userboard binder) {
                    if (binder != null) {
                        UserBinderViewItem vo = new UserBinderViewItem();
                        vo.fromUserBinder(binder);
                        Navigator.navigateToBinder(activity, vo);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "Can't open binder " + boardId + ", errorCode = " + errorCode
                            + ", message = " + message);
                }
            });
            return true;
        } else if (action == SsoAction.JOIN_MEET) {
            String meetId = getAppLink(intent).getQueryParameter("meetid");
            ProgressHelper.show(activity, BinderAppDelegate.getString(R.string.Joining));
            MeetManager.getInstance().joinMeet(meetId, new JoinCallback(activity), null);
            return true;
        }
        return false;
    }

    private static Uri getAppLink(Intent intent) {
        if (intent == null || intent.getData() == null || TextUtils.isEmpty(SCHEME)) {
            return null;
        }
        Uri uri = intent.getData();
        return SCHEME.equalsIgnoreCase(uri.getScheme()) ? uri : null;
    }

    private static class JoinCallback implements MeetManager.MeetJoinCallback {
        private final Context context;

        JoinCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onMeetJoined(String sessionId) {
            ProgressHelper.dismiss2();
            Navigator.navigateToLiveMeet(context, null);
        }

        @Override
        public void onMeetJoinFailed(int errorCode, String errorMessage) {
            Log.w(TAG, "onMeetJoinFailed(), errorCode={}, errorMessage={}", errorCode, errorMessage);
            ProgressHelper.dismiss2();
            MXAlertDialog.showMessageWithPositive(BinderAppDelegate.getAppContext(),
                    BinderAppDelegate.getString(R.string.Join_Meet_failed_Please_check_Meet_ID_and_try_again),
                    R.string.OK, null);
        }
    }
}
