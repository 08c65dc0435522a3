package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.CallLogApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.feed.TeamDetailsFragment;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.meet.ring.RingCallManager;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserBinderViewItem;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.util.Log;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.parceler.Parcels;

import org.apache.commons.lang3.StringUtils;

public class PushNotificationHandler {
	private final static String TAG = PushNotificationHandler.class.getSimpleName();
	
	/**
	 * Shared by handleMeetInvitation, which resets it, and retryHandler, which counts offline
	 * retries against it.
	 */
	private static int retryCount = 0;
	
	private PushNotificationHandler(){
	}

    /**
     * Unlike process, this handles only "MIA" and returns nothing.
     */
    public static void processCallingUI(final Context context, final Intent intent){
        Log.d(TAG, "processCallingUI");

        Bundle bundle = intent.getExtras();
        if( bundle != null ) {
            String selector = bundle.getString("action_loc_key");
            if ("MIA".equals(selector)) {
                    handleMeetInvitation(context, bundle);
            }
        }
    }

    /**
     * Returns false for a null intent or null extras, for selectors with no branch such as "BDA"
     * or "CLA", and when a feature flag discards a selector; otherwise true. A selector equals at
     * most one string, so only one branch across the separate if chains runs. For example, "TCRA"
     * calls openTodo and returns true.
     */
    public static boolean process(Context context, Intent intent) {
        Log.d(TAG, "process(), intent: " + intent);

        if(intent == null) {
            Log.e(TAG, "process() invalid intent!");
            return false;
        }

        Bundle extras = intent.getExtras();
        Log.d(TAG, "process(), extras = " + extras);
        if(extras == null) {
            Log.e(TAG, "process(), extras = null");
            return false;
        }

        boolean handled = false;
        String selector = extras.getString("action_loc_key");
        if("MIA".equals(selector)) {
            handleMeetInvitation(context, extras);
            handled = true;
        } else if("MVA".equals(selector) || "MHA".equals(selector)){
            // The flag check comes first, so an enabled discard flag skips the handler and returns
            // false.
            if (FeatureFlags.getInstance().isEnabled(R.bool.discard_notificaion_MVA)) {
                Log.d(TAG, "process(), should not have MVA");
                return false;
            }
            handleMvaAction(context, extras);
            handled = true;
        }

        if("ACA".equals(selector)) {
            handleCallLogAction(context, extras);
            handled = true;
        }

        if("BIA".equals(selector)) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.discard_notification_BIA)) {
                Log.d(TAG, "process(), should not have BIA");
                return false;
            }
            handleBiaAction(context, extras);
            handled = true;
        } else if("CIA".equals(selector)) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.discard_notification_CIA)) {
                Log.d(TAG, "process(), should not have CIA");
                return false;
            }
            handleCiaAction(context, extras);
            handled = true;
        }

        if("TIA".equals(selector)) {
            if (FeatureFlags.getInstance().isEnabled(R.bool.discard_notification_TIA)) {
                Log.d(TAG, "process(), should not have TIA");
                return false;
            }
            handleTiaAction(context, extras);
            handled = true;
        } else if("BDA".equals(selector)) {
            // not handled
        }

        // "CDA" reuses the binder invitation handler, with no feature flag check.
        if("CDA".equals(selector)) {
            handleBiaAction(context, extras);
            handled = true;
        }

        if("BJA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BLA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("CLA".equals(selector)) {
            // not handled
        }
        // Every B- and P- selector in these two chains goes to openChat, which targets view 0.
        if("BCA".equals(selector) || "BAA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BFA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BFDA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BPA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BVA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BMA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BNA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("BEA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        }

        if("PA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("PDA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("PCA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        } else if("PAA".equals(selector)) {
            openChat(context, extras);
            handled = true;
        }

        // Each task selector in this chain goes to openTodo, which targets view 2.
        if("TCRA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }else if("TUPA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }else if("TDLA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TASA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TDDA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TCPA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TCMA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TATA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TRMA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }
        else if("TRPA".equals(selector)) {
            openTodo(context, extras);
            handled = true;
        }

        // "GIA" shows a team invitation confirmation dialog.
        if("GIA".equals(selector)) {
            openTeam(context, extras);
            handled = true;
        }

        return handled;
    }

    /**
     * Reads request JSON object.user.call_logs[0].call_id. It then searches the list returned by
     * fetchCallLogs and shows the incoming-call screen only if that call is still ringing. A
     * missing key makes getJSONObject or getString throw JSONException, which is caught below; it
     * does not return null.
     */
    private static void handleCallLogAction(final Context context, Bundle extras) {
        if(extras == null) {
            Log.w(TAG, "onACA: no extras");
            return;
        }
        String request = extras.getString("request");
        Log.i(TAG, "onACA: request={}", request);
        if(!StringUtils.isEmpty(request)) {
            try {
                JSONObject jobj = new JSONObject(request);
                if(jobj != null) {
                    JSONObject jobject = jobj.getJSONObject("object");
                    if(jobject != null) {
                        JSONObject juser = jobject.getJSONObject("user");
                        if(juser != null) {
                            JSONArray call_logs = juser.getJSONArray("call_logs");
                            if(call_logs != null && call_logs.length() > 0) {
                                JSONObject jcall_log = call_logs.getJSONObject(0);
                                if(jcall_log != null) {
                                    final String callId = jcall_log.getString("call_id");
                                    // fetchCallLogs completes asynchronously; callId and context
                                    // are captured as finals for the callback.
                                    CallLogApi callLogApi = InteractorFactory.getInstance().makeUserCallLogsInteractor();
                                    if(callLogApi != null) {
                                        callLogApi.fetchCallLogs(new AsyncCallbacks.Callback() {
                                            @Override
                                            public void onCompleted(Object response) {
                                                handleCallLogs((List<UserCallLog>) response);
                                            }

                                            public void handleCallLogs(List<UserCallLog> response) {
                                                if(response != null) {
                                                    for(UserCallLog calllog : response) {
                                                        // The loop stops at the first log with a matching
                                                        // id, whether or not that call is still ringing.
                                                        if(StringUtils.equals(callId, calllog.getCallId())) {
                                                            Call incomingCall = new Call(calllog);
                                                            if (incomingCall.getState() == CallState.RINGING) {
                                                                Navigator.navigateToIncomingCall(context,
                                                                        incomingCall, null);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onError(int errorCode, String message) {
                                                Log.e(TAG, "onACA: errorCode={}, message={}", errorCode, message);
                                            }
                                        });
                                    }
                                }
                            }
                        }
                    }
                }
            }
            catch (JSONException e) {
                // Malformed JSON is only printed; nothing is shown to the user.
                e.printStackTrace();
            }

        }
    }

    /**
     * "arg1" and "arg2" fill the two placeholders of the invitation message, and "id" is kept for
     * the confirm action. A null extras bundle shows nothing.
     */
    private static void openTeam(final Context context, final Bundle extras) {
        if(extras != null) {
            Log.i(TAG, "openTeam(), extras={}", extras);
            final String username = extras.getString("arg1");
            final String teamName = extras.getString("arg2");
            final String teamId = extras.getString("id");

            String msg = BinderAppDelegate.getFormattedString(R.string.Msg_Team_Invitation, new Object[] {username, teamName});
            MXAlertDialog.showConfirm(context, null, msg, R.string.View_Team, new MXAlertDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // With an empty id, confirming only closes the dialog. Otherwise a UserGroup
                    // holding just the item id is passed on.
                    if (!TextUtils.isEmpty(teamId)) {
                        UserGroup team = new UserGroup();
                        team.setItemId(teamId);
                        showTeamProfile(context, team, teamName);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
        }
    }

    /**
     * team_name uses the name from the notification when present and falls back to team.getName().
     * A null context or team is only logged.
     */
    private static void showTeamProfile(Context context, UserGroup team, final String teamName) {
        if(context != null && team != null) {
            EntityVO value = new EntityVO();
            value.setObjectId(team.getObjectId());
            value.setItemId(team.getItemId());
            Bundle args = new Bundle();
            args.putParcelable("vo", Parcels.wrap(value));
            args.putBoolean("is_team_owner", team.isOwner());
            args.putString("team_name", TextUtils.isEmpty(teamName) ? team.getName() : teamName);
            args.putBoolean("start_direct_message", false);
            UiUtils2.startActivityWithTagAndBack(context, Navigator.getActivityClass(8), TeamDetailsFragment.class.getName(), args, "team_profile_fragment", false);
        }
        else {
            Log.w(TAG, "showTeamProfile(), <context> or <team> cannot be empty!");
        }
    }

    /**
     * extras must be non-null; process checks this before calling. A registered open-chat
     * listener takes over opening; otherwise the board is loaded here.
     */
    private static void openTodo(Context context, Bundle extras) {
        Log.d(TAG, "openTodo(), extras = " + extras);

        String boardId = extras.getString("board_id");
        if(!TextUtils.isEmpty(boardId)) {
            if(MeetUiSettings.getOpenChatEventListener() != null) {
                Bundle args = new Bundle();
                // The listener gets the board id plus this bundle; openChat sends the same key
                // with 0.
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 2);
                MeetUiSettings.getOpenChatEventListener().onBundleCallback(boardId, args);
            } else {
                openBinder(context, boardId);
            }
        } else {
            Log.e(TAG, "openTodo, boardId = " + boardId);
        }
    }

    /**
     * Mirrors openTodo with target view 0. A missing listener falls back to loading the board
     * here. Extras must be non-null, as process guarantees.
     */
    private static void openChat(Context context, Bundle extras) {
        Log.d(TAG, "openChat(), " + extras);
        String board_id = extras.getString("board_id");

        if(TextUtils.isEmpty(board_id)) {
            Log.e(TAG, "openChat(), binder id is empty");
        } else {
            if(MeetUiSettings.getOpenChatEventListener() != null) {
                Bundle args = new Bundle();
                args.putInt("@BELRAZO_BINDER_TARGET_VIEW@", 0);
                MeetUiSettings.getOpenChatEventListener().onBundleCallback(board_id, args);
            } else {
                Log.w(TAG, "openChat(), callback listener is null!");
                openBinder(context, board_id);
            }
        }
    }

    /**
     * A new BoardManager is made per call. Success dismisses the progress dialog and navigates
     * with a view item built from the loaded binder; failure only dismisses it. A null context
     * does nothing.
     */
    private static void openBinder(final Context context, final String binderId) {
        if (context != null) {
            final BinderController bi = new BoardManager();
            bi.addBinderListener(new BinderController.BinderListener() {
                @Override
                public void onBinderLoadSuccess(boolean isFullMember) {
                    ProgressHelper.dismiss2();
                    UserBinderViewItem vo = new UserBinderViewItem();
                    vo.fromUserBinder(bi.getUserBinder());
                    Navigator.navigateToBinder(context, vo);
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String message) {
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String message) {
                    ProgressHelper.dismiss2();
                }

                @Override
                public void onBinderUpToDate() {
                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {
                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {
                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {
                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long lastTypingTime) {
                }

                @Override
                public void onBinderThumbnailUpdated() {
                }

                @Override
                public void onBinderUpdated() {
                }

                @Override
                public void onBinderDeleted() {
                }
            });
            // The listener is attached before loadBinderById, so the success or failure callback
            // has a receiver and can dismiss this progress dialog.
            ProgressHelper.show(context);
            bi.loadBinderById(binderId, null);
        }
    }


    private static void handleTiaAction(Context context, Bundle extras) {
        Log.d(TAG, "onTIA(), " + extras);
    }

    private static void handleCiaAction(Context context, Bundle extras) {
    }

    /**
     * Handle binder invitation action
     */
    private static void handleBiaAction(final Context context, Bundle extras){
        Log.d(TAG, "onBIA(), " + extras);

        String board_id = extras.getString("board_id");
        BinderUiUtils.loadUserBinder(board_id, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleUserBinder((Userboard) response);
            }

            public void handleUserBinder(Userboard response) {
                if (response == null) {
                    MXAlertDialog.showMessageWithPositive(context, context.getResources().getString(R.string.The_invitation_has_expired),
                            R.string.OK, null);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                MXAlertDialog.showMessageWithPositive(context, context.getResources().getString(R.string.The_invitation_has_expired),
                        R.string.OK, null);
            }
        });
    }

    private static final int MSG_JOIN_MEET = 1;
    /**
     * A Handler built with no Looper argument binds to the Looper of the thread that first
     * initializes this class.
     */
    private static Handler retryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_JOIN_MEET:
                    // Only ONLINE proceeds. Otherwise it retries every 3000 ms up to 10 times.
                    // Example: the first message arrives at 3 s, and retries run at 6 s through 33
                    // s. On the 11th delivery retryCount is 11, so the join-failed toast shows at
                    // about 33 s.
                    if(SdkProvider.getInstance().getSyncState() == BelrazoSdk.SyncState.ONLINE) {
                        retryCount = 0;
                        // Drops any other pending join so a single join runs.
                        retryHandler.removeMessages(MSG_JOIN_MEET);
                        joinMeet((String) msg.obj);
                    } else {
                        retryCount++ ;
                        if(retryCount <= 10) {
                            // The delivered message is recycled by the Looper after handleMessage
                            // returns, so a copy is queued rather than the original.
                            retryHandler.sendMessageDelayed(Message.obtain(msg), 3000L);
                        } else {
                            UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Join_Failed);
                        }
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handle Meet Invitation
     */
    private static void handleMeetInvitation(final Context context, Bundle extras) {
        Log.d(TAG, "onMIA(), " + extras);
        // A new invitation resets the retries and cancels a pending join, so only the latest
        // session key is retried.
        retryCount = 0;
        retryHandler.removeMessages(MSG_JOIN_MEET);

        final String session_key = extras.getString("session_key");
        // Only OFFLINE defers the join. Any other state calls joinMeet at once, while the retry
        // handler itself waits for ONLINE.
        if(SdkProvider.getInstance().getSyncState() == BelrazoSdk.SyncState.OFFLINE) {
            Message msg = Message.obtain();
            msg.what = MSG_JOIN_MEET;
            msg.obj = session_key;
            retryHandler.sendMessageDelayed(msg, 3000L);
        } else {
            joinMeet(session_key);
        }
    }

    /**
     * Handle Video added
     */
    private static void handleMvaAction(final Context context, Bundle extras){
        Log.d(TAG, "onMVA(), " + extras);

        String boardId = extras.getString("board_id");

        if(TextUtils.isEmpty(boardId)) {
            return;
        }
    }

    /**
     * Fetches the meet binder asynchronously and starts ringing unless the meet has ended. Errors
     * show a toast through the application context, since no activity context is kept.
     */
    private static void joinMeet(String session_key) {
        Log.w(TAG, "joinMeet session_key=" + session_key);

        MeetManager.getInstance().retrieveMeetBinder(session_key, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleMeetJoined((Userboard) response);
            }

            public void handleMeetJoined(Userboard meet) {
                Log.i(TAG, "joinMeet(), onCompleted");
                if (!meet.isMeetEnded()) {
                    RingCallManager.getInstance().startRing(meet);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "joinMeet(), errorCode={}, message={}", errorCode, message);
                UiUtils2.showShortToastRes(BinderAppDelegate.getAppContext(), R.string.Join_Failed);
            }
        });
    }
}
