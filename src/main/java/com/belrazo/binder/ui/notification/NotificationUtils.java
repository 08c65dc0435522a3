/*
 * Turns incoming push-message intents into Android status-bar notifications. handleIncomingMessage
 * can first check that the message belongs to the signed-in user, records on the intent whether
 * the app is active, and drops messages for the board that is currently open. dispatchNotification
 * then picks a path from the "action_loc_key" extra: a meeting invitation, a call alert read from
 * a JSON request, a single stand-alone notification, or a per-board unread or inbox notification
 * whose id comes from NotificationIds. buildMessageBody supplies the text, and the builder and
 * post helpers share styling, tap intents and sound and vibration rules.
 * preProcessBelrazoNotification and processMXNotification run the marker, open-board and user
 * checks on their own, and the latter hands the intent to PushNotificationHandler on the main
 * thread.
 */
package com.belrazo.binder.ui.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.proto.MainThreadExecutor;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.app.DirectReplyActivity;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.binder.ui.base.FactoryContextWrapper;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.util.SipAddressUtil;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.util.Log;

import java.util.List;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;

/**
 * Static helpers only; every method is static and the class holds no state of its own.
 */
public class NotificationUtils
{
    private static final String TAG = NotificationUtils.class.getSimpleName();

    /**
     * Private so the class cannot be instantiated.
     */
    private NotificationUtils()
    {

    }

    /**
     * Entry point for a pushed message. With precheckBelrazoMsg false, the user-ownership check is
     * skipped and any non-null intent goes on. A null intent is logged and ignored. The intent
     * itself is changed by adding extras, so the caller sees those additions after the call
     * returns.
     */
    public static void handleIncomingMessage(Context context, Intent intent,
                                              boolean precheckBelrazoMsg) {
        if (intent == null) {
            Log.e(TAG, "handleIncomingMessage, intent is null!!!");
            return;
        }

        // Short-circuit: isMyMessage runs only when precheckBelrazoMsg is true.
        if (!precheckBelrazoMsg || isMyMessage(intent)) {
            Log.d(TAG, "handleIncomingMessage() - received " + intent.getExtras());

            boolean isActive = true;
            // A locked keyguard counts as inactive even if the app is in the foreground. The
            // ForegroundMonitor is consulted only when the screen is unlocked.
            if (UiUtils2.isKeyguardLocked(context)) {
                isActive = false;
            } else {
                ForegroundMonitor fm = ForegroundMonitor.getInstance(context);
                isActive = !fm.isInBackground();
            }

            // These extras are written onto the source intent, so createBuilder copies them into
            // the PendingIntent that opens the app from the notification.
            intent.putExtra("isAppActive", isActive);
            intent.putExtra("is_notification", true);

            String action = intent.getStringExtra("action_loc_key");
            String boardId = intent.getStringExtra("board_id");
            // If no board is open (null binder), or the message has no board_id, or the ids
            // differ, the message is dispatched. Only a message for the board currently on screen
            // is dropped.
            Userboard binder = BinderAppDelegate.getInstance().getCurrentBinder();

            // dispatch only when the binder isn't the one currently opened
            if (TextUtils.isEmpty(boardId) || null == binder
                            || !TextUtils.equals(boardId, binder.getBoardId())) {
                dispatchNotification(context, intent, action);
            }
        }
    }

    /**
     * Chooses how to notify from the action code. Title and body are computed up front, even on
     * branches that only cancel a notification or show nothing.
     */
    private static void dispatchNotification(Context context, Intent intent, String action) {

        // Default title. Only the arg1 branch below replaces it.
        String title = context.getString(R.string.mx_notification_title);
        String msg = buildMessageBody(context, intent);
        // Meeting invitation: a notification is posted only while the app is not in the
        // foreground, but handleMeetInvitation runs in every case.
        if ("MIA".equals(action)) {
            ForegroundMonitor fm = ForegroundMonitor.getInstance(context);
            if (!fm.isInForeground()) {
                // Fallback id from the current time. The long-to-int cast keeps the low 32 bits,
                // so the id can be negative. If "session_key" is "12345", the id becomes 12345. If
                // it is missing or not numeric, Integer.parseInt throws NumberFormatException and
                // the time-based id stays.
                int sequence = (int) System.currentTimeMillis();
                String s = intent.getStringExtra("session_key");
                try {
                    sequence = Integer.parseInt(s);
                } catch (NumberFormatException e) {
                    // fall back to a time-based id
                }
                showNotification(context, title, msg, sequence, intent);
            }
            // Runs after any notification for this invitation has been posted.
            handleMeetInvitation(context, intent);
        } else if ("ACA".equals(action)) {
            ForegroundMonitor fm = ForegroundMonitor.getInstance(context);
            if (!fm.isInForeground()) {
                String request = intent.getStringExtra("request");
                // An empty or missing request shows nothing and cancels nothing.
                if (!StringUtils.isEmpty(request)) {
                    try {
                        // org.json getters such as getJSONObject, getJSONArray, getInt and
                        // getString throw JSONException when a key is missing or has the wrong
                        // type. Any such gap ends in the catch below, and no notification is shown
                        // or cancelled.
                        JSONObject jsonObject = new JSONObject(request);
                        if (jsonObject != null) {
                            jsonObject = jsonObject.getJSONObject("object");
                            if (jsonObject != null) {
                                jsonObject = jsonObject.getJSONObject("user");
                                if (jsonObject != null) {
                                    JSONArray jsonArr = jsonObject.getJSONArray("call_logs");
                                    if (jsonArr != null && jsonArr.length() > 0) {
                                        JSONObject callLog = jsonArr.getJSONObject(0);
                                        if (callLog != null) {
                                            // The call log's sequence serves as the notification
                                            // id, so later pushes for the same call reach the same
                                            // entry. For example, sequence 42 while RINGING posts
                                            // id 42, and a later push for sequence 42 with any
                                            // other status cancels id 42.
                                            int seq = callLog.getInt("sequence");
                                            String status = callLog.getString("status");
                                            if ("CALL_STATUS_INITIALIZED".equals(status)
                                                            || "CALL_STATUS_RINGING".equals(status)) {
                                                // Builds a resource URI for the meetcalling raw
                                                // sound, used as the custom sound for a ringing
                                                // call.
                                                Uri soundUri = Uri.parse("android.resource://"
                                                                + context.getPackageName() + "/"
                                                                + R.raw.meetcalling);
                                                showNotification(context, title, msg, soundUri,
                                                                seq, intent);
                                            } else {
                                                // cancel
                                                NotificationManager notificationManager = (NotificationManager) context
                                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                                // Any status other than INITIALIZED or RINGING
                                                // removes the call's notification.
                                                notificationManager.cancel(seq);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if ("BIA".equals(action) || "CIA".equals(action) || "CDA".equals(action)
                        || "MVA".equals(action) || "MHA".equals(action) || "MDA".equals(action)
                        || "MAA".equals(action) || "MCA".equals(action) || "MUA".equals(action)) {
            String argTitle = null;
            // hasArg1 only checks that the key exists. If arg1 is present but not a String,
            // getStringExtra returns null, and the default title is used.
            if (hasArg1(intent)) {
                argTitle = intent.getStringExtra("arg1");
            }
            if (argTitle == null) {
                argTitle = title;
            }
            showNotification(context, argTitle, msg, intent);
        } else if ("GIA".equals(action) || "TRMA".equals(action)) {
            showNotification(context, title, msg, intent);
        } else {
            String userBinderId = intent.getStringExtra("board_id");
            if (!TextUtils.isEmpty(userBinderId)) {

                // Unread-count style: shows only a count, not the message text.
                if ("GMA".equals(action)) {
                    // The same id is used both to post and to cancel, so each new push for this
                    // board replaces the board's existing notification.
                    int notifyId = NotificationIds.getOrCreateId(context, userBinderId);
                    // A missing unread count counts as one message. A present value must parse as
                    // an integer.
                    String s = intent.getStringExtra("board_feed_unread_count");
                    int number = 0;
                    if (s == null) {
                        number = 1;
                    } else {
                        number = Integer.parseInt(s);
                    }

                    // A count of zero clears the board's notification instead of posting one.
                    if (number == 0) {
                        NotificationManager notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notifyId);
                    } else {
                        showUnreadNotification(context, notifyId, userBinderId, title, null, number);
                    }
                } else {
                    // Inbox style: shows the recent message lines for the board, titled with the
                    // board name.
                    String boardName = intent.getStringExtra("board_name");
                    int notifyId = NotificationIds.getOrCreateId(context, userBinderId);

                    String s = intent.getStringExtra("board_feed_unread_count");
                    int number = 0;
                    if (s == null) {
                        number = 1;
                    } else {
                        number = Integer.parseInt(s);
                    }
                    // pushMessage is called before the zero check, so it runs with number 0 as
                    // well. Its returned list feeds the inbox lines.
                    List<String> messageStack = NotificationIds.pushMessage(Integer.valueOf(notifyId), msg, number);

                    if (number == 0) {
                        NotificationManager notificationManager = (NotificationManager) context
                                        .getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(notifyId);
                    } else {
                        showInboxNotification(context, notifyId, userBinderId, boardName,
                                        null, messageStack, number);
                    }
                }
            }
        }
    }

    /**
     * Builds the notification body. A non-empty "body" extra wins. Otherwise the action code picks
     * a string resource, and the arg1 to arg4 extras fill its placeholders. The if-chains below
     * each test distinct action literals, so at most one branch sets msg. An unrecognised action
     * returns null.
     */
    private static String buildMessageBody(Context inContext, Intent intent) {
        // String lookups go through a FactoryContextWrapper around the caller's context, not the
        // raw context.
        Context context = new FactoryContextWrapper(inContext, null);
        String msg = null;
        if (intent == null) {
            return null;
        }

        msg = intent.getStringExtra("body");
        if (!TextUtils.isEmpty(msg)) {
            return msg;
        }
        // Resets msg so that an empty "body" ("") is not returned for an action with no template.
        // Such actions return null instead.
        msg = null;

        String action = intent.getStringExtra("action_loc_key");
        if ("GIA".equals(action)) { //$NON-NLS-1$
            String from = intent.getStringExtra("arg1");
            String teamName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.Msg_Team_Invitation, from, teamName);
        } else if ("MIA".equals(action)) { //$NON-NLS-1$
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.MIM, from);
        } else if ("MAA".equals(action)) { //$NON-NLS-1$
            String attendee = intent.getStringExtra("arg1");
            String sessionTopic = intent.getStringExtra("arg2");
            String startTime = intent.getStringExtra("arg3");
            msg = context.getString(R.string.MAM, attendee, sessionTopic, startTime);
        } else if ("MCA".equals(action)) { //$NON-NLS-1$
            String sessionTopic = intent.getStringExtra("arg2");
            String startTime = intent.getStringExtra("arg3");
            // The first format argument is an empty string, and arg1 is not read for this action.
            msg = context.getString(R.string.MCM, "", sessionTopic, startTime);
        } else if ("MDA".equals(action)) { //$NON-NLS-1$
            String attendee = intent.getStringExtra("arg1");
            String sessionTopic = intent.getStringExtra("arg2");
            String startTime = intent.getStringExtra("arg3");
            msg = context.getString(R.string.MDM, attendee, sessionTopic, startTime);
        } else if ("MUA".equals(action)) { //$NON-NLS-1$
            String sessionTopic = intent.getStringExtra("arg2");
            String startTime = intent.getStringExtra("arg3");
            msg = context.getString(R.string.MUM, "", sessionTopic, startTime);
        } else if ("MVA".equals(action) || "MHA".equals(action)) { //$NON-NLS-1$
            String from = intent.getStringExtra("arg1");
            String sessionTopic = intent.getStringExtra("arg2");
            String startTime = intent.getStringExtra("arg3");
            msg = context.getString(R.string.MVM, from, sessionTopic, startTime);
        } else if ("SFA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SFM, from, boardName);
        } else if ("SAA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SAM, from, boardName);
        } else if ("SHA".equals(action)) {
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SHM, boardName);
        } else if ("SSA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SSM, from, boardName);
        } else if ("SCA".equals(action)) {
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SCM, boardName);
        } else if ("SDA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SDM, from, boardName);
        } else if ("SEA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SEM, from, boardName);
        } else if ("SGA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.SGM, from, boardName);
        }

        // Caller name for a call alert. It tries arg1 first, then the name parsed from the SIP
        // address in the request, then the localized Unknown string. For example, no arg1 and a
        // SIP peer with only a number "1001" gives Call_from with "1001".
        if ("ACA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            if (StringUtils.isEmpty(from)) {
                from = getNameFromSipAddress(intent);
            }
            if (StringUtils.isEmpty(from)) {
                from = context.getString(R.string.Unknown);
            }
            msg = context.getString(R.string.Call_from, from);
        } else if ("BEA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BEM, from, boardName);
        }

        // These task-style actions take the actor from arg1 and the item name from arg3, skipping
        // arg2.
        if ("TCRA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TCRM, fromName, questionName);
        } else if ("TUPA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TUPM, fromName, questionName);
        } else if ("TDLA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TDLM, fromName, questionName);
        } else if ("TASA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            String assigneeName = intent.getStringExtra("arg4");
            // The format argument order differs from the extra order: the assignee (arg4) is
            // passed before the item name (arg3).
            msg = context.getString(R.string.TASM, fromName, assigneeName, questionName);
        } else if ("TDDA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TDDM, fromName, questionName);
        } else if ("TCPA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TCPM, fromName, questionName);
        } else if ("TCMA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TCMM, fromName, questionName);
        } else if ("TATA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TATM, fromName, questionName);
        } else if ("TRMA".equals(action)) {
            // Unlike the other task actions, this one reads its name from arg2 and has no actor
            // argument.
            String questionName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.TRMM, questionName);
        } else if ("TRPA".equals(action)) {
            String fromName = intent.getStringExtra("arg1");
            String questionName = intent.getStringExtra("arg3");
            msg = context.getString(R.string.TRPM, fromName, questionName);
        } else if ("TDAA".equals(action)) {
            String todoName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.TDAM, todoName);
        }
        if ("BIA".equals(action)) {
            String from = intent.getStringExtra("arg1");
            String boardName = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BIM, from, boardName);
        }
        if ("BDA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BDM, msg_from, msg_body);
        }

        if ("BJA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BJM, msg_from, msg_body);
        }

        if ("BLA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BLM, msg_from, msg_body);
        }

        if ("CIA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.CIM, msg_from);
        }

        if ("BCA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BCM, msg_from, msg_body);
        }

        if ("BAA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BAM, msg_from, msg_body);
        }

        if ("BFA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BFM, msg_from, msg_body);
        }

        if ("BFDA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BFDM, msg_from, msg_body);
        }

        if ("BPA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BPM, msg_from, msg_body);
        }

        if ("BVA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BVM, msg_from, msg_body);
        }

        if ("BMA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BMM, msg_from, msg_body);
        }

        if ("BNA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.BNM, msg_from, msg_body);
        }

        if ("PA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.PM, msg_from, msg_body);
        }

        if ("PDA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.PDM, msg_from, msg_body);
        }

        if ("PCA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.PCM, msg_from, msg_body);
        }

        if ("PAA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            String msg_body = intent.getStringExtra("arg2");
            msg = context.getString(R.string.PAM, msg_from, msg_body);
        }

        if ("TIA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.TIM, msg_from);
        }

        if ("TAA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.TAM, msg_from);
        }

        if ("CJA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.CJM, msg_from);
        }

        if ("CLA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.CLM, msg_from);
        }

        if ("CDA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.CDM, msg_from);
        }

        if ("LSA".equals(action)) {
            String msg_from = intent.getStringExtra("arg1");
            msg = context.getString(R.string.LSM, msg_from);
        }

        // Null when there is no "body" extra and the action matched no template.
        return msg;
    }

    /**
     * Reads the first call log's peer SIP address from the "request" JSON, using the same path as
     * the call alert. The display name is preferred over the number. The result is "" when neither
     * is available, when the request is empty, or when parsing throws JSONException.
     */
    private static String getNameFromSipAddress(Intent intent) {
        String str = "";
        String request = intent.getStringExtra("request");
        Log.i(TAG, "getNameFromSipAddress: request={}", request);

        if (!StringUtils.isEmpty(request)) {
            try {
                JSONObject jsonObject = new JSONObject(request);
                if (jsonObject != null) {
                    jsonObject = jsonObject.getJSONObject("object");
                    if (jsonObject != null) {
                        jsonObject = jsonObject.getJSONObject("user");
                        if (jsonObject != null) {
                            JSONArray jsonArr = jsonObject.getJSONArray("call_logs");
                            if (jsonArr != null && jsonArr.length() > 0) {
                                JSONObject callLog = jsonArr.getJSONObject(0);
                                if (callLog != null) {
                                    JSONObject peer = callLog.getJSONObject("peer");
                                    if (peer != null) {
                                        String sipAddress = peer.getString("sip_address");
                                        if (!StringUtils.isEmpty(sipAddress)) {
                                            SipAddressUtil.SipAddress sa = SipAddressUtil.parse(sipAddress);
                                            String displayName = sa.displayName;
                                            if (!StringUtils.isEmpty(displayName)) {
                                                return displayName;
                                            }

                                            String userName = sa.number;
                                            if (!StringUtils.isEmpty(userName)) {
                                                return userName;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return str;
    }

    /**
     * Empty body; calling it has no effect.
     */
    public static void prepare() {
    }

    /**
     * Returns true and does nothing when the action is not MIA. For MIA it schedules the calling
     * UI and returns false. The intent must carry extras, because getExtras() is dereferenced
     * without a null check.
     */
    private static boolean handleMeetInvitation(final Context context, final Intent intent) {
        Bundle extras = intent.getExtras();
        String action = extras.getString("action_loc_key");
        if (!"MIA".equals(action)) {
            Log.d(TAG, "checkMeetInvitedMessage not a MIA notification");
            return true;
        }

        // The calling UI runs through MainThreadExecutor, not on the caller's thread.
        MainThreadExecutor.getInstance().postAtFront(new Runnable() {
            @Override
            public void run() {
                PushNotificationHandler.processCallingUI(context, intent);
            }
        });

        // The Runnable above captures this same Intent object, not a copy, so it sees this sound
        // extra if it runs after this line.
        String uri = "android.resource://" + context.getPackageName() + "/" + R.raw.meetcalling;
        intent.putExtra("com_belrazo_sdk_alert_sound", uri);

        return false;
    }

    /**
     * A message is rejected only when it names a user_id that differs from the last signed-in
     * user. A missing or empty user_id is accepted.
     */
    private static boolean isMyMessage(Intent intent) {
        String userId = intent.getStringExtra("user_id");
        if (!TextUtils.isEmpty(userId) && !userId.equals(BinderAppDelegate.getLastUserId())) {
            Log.w(TAG, "Get message didn't belong to current logged in user.");
            return false;
        }

        return true;
    }

    /*
     * Check current message whether is valid, if board is opened, not valid, can not notice
     * user.
     */
    private static boolean isValidBelrazoMessage(Intent intent) {
        // Null intent, null extras, or an empty action code all make the message invalid.
        if (intent == null) {
            return false;
        }

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return false;
        }

        // Check message validation
        String action = extras.getString("action_loc_key");
        String boardId = intent.getStringExtra("board_id");
        if (TextUtils.isEmpty(action)) {
            return false;
        }

        // check is invalid opened board
        Userboard binder = BinderAppDelegate.getInstance().getCurrentBinder();
        // Same open-board test as in handleIncomingMessage. It is valid unless the message's
        // board_id equals the id of the board currently open.
        return TextUtils.isEmpty(boardId) || null == binder
                        || !TextUtils.equals(boardId, binder.getBoardId());
    }

    private static boolean isBelrazoMessage(Intent intent) {
        // Null intent or missing extras mean it is not a Belrazo message.
        if (null == intent) {
            Log.d(TAG, "isBelrazoMessage, intent is null");
            return false;
        }

        Bundle extras = intent.getExtras();
        if (null == extras) {
            Log.d(TAG, "isBelrazoMessage, no extras");
            return false;
        }

        Log.d(TAG, "isBelrazoMessage extras=" + extras);
        // Only the presence of a String "belrazo" extra matters; its value is not inspected.
        String is_belrazo = extras.getString("belrazo", null);
        if (is_belrazo == null) {
            Log.d(TAG, "isBelrazoMessage, not a Belrazo Notification, is_belrazo=" + is_belrazo);
            return false;
        }

        return true;
    }

    /**
     * True only for the MIA action. The intent must carry extras, since getExtras() is used
     * without a null check.
     */
    public static boolean isMeetInvitedMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        String action = extras.getString("action_loc_key");
        if (!"MIA".equals(action)) {
            Log.d(TAG, "checkMeetInvitedMessage not a MIA notification");
            return false;
        }

        return true;
    }

    /**
     * It returns true only if all three checks pass, in this order: belrazo marker, not the open
     * board, current user.
     */
    public static boolean preProcessBelrazoNotification(Intent intent) {
        Log.d(TAG, "preProcessMXNotification called.");

        // Skip the non-belrazo notification
        if (!isBelrazoMessage(intent)) {
            Log.d(TAG, "preProcessMXNotification, not a Belrazo Notification");
            return false;
        } else if (!isValidBelrazoMessage(intent)) {
            Log.d(TAG, "preProcessMXNotification, not a valid Belrazo Notification");
            return false;
        } else if (!isMyMessage(intent)) {
            Log.d(TAG, "preProcessMXNotification, not a my Belrazo Notification");
            return false;
        }

        return true;
    }

    /**
     * Public access to the same body text that the notifications use.
     */
    public static String getMessageBody(Context context, Intent intent) {
        return buildMessageBody(context, intent);
    }

    /**
     * The request code is the notification id. With FLAG_UPDATE_CURRENT, a PendingIntent whose id
     * and intent match an existing one has its extras replaced, so distinct ids keep separate
     * extras.
     */
    public static PendingIntent createRemoteActivityIntent(Context context, Intent srcIntent,
                                                           int notificationId) {
        Intent nIntent = new Intent(context, MXRemoteNotificationActivity.class);
        nIntent.putExtras(srcIntent);
        // Written after putExtras, so it overrides any auto_launch value copied from srcIntent.
        nIntent.putExtra("auto_launch", false);

        return PendingIntent.getActivity(
                        context, notificationId, nIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Runs the marker and open-board checks but not the user-ownership check, unlike
     * preProcessBelrazoNotification. It returns true once PushNotificationHandler.process has been
     * called or posted, whatever that call does.
     */
    public static boolean processMXNotification(final Context context, final Intent intent) {
        Log.d(TAG, "processMXNotification");

        // Skip the non-belrazo notification
        if (!isBelrazoMessage(intent) || !isValidBelrazoMessage(intent)) {
            Log.e(TAG, "processMXNotification, not a valid Belrazo Notificiation");
            return false;
        }
        // Off the UI thread, the handler is posted to the main thread. On it, the handler runs
        // synchronously before this method returns.
        if (!UiUtils.isUiThread()) {
            MainThreadExecutor.getInstance().postAtFront(new Runnable() {
                public void run() {
                    PushNotificationHandler.process(context, intent);
                }
            });
        } else {
            PushNotificationHandler.process(context, intent);
        }
        return true;
    }

    /**
     * Cancels the notification stored for a key through the application context. An id of -1 is
     * treated as nothing recorded, and no cancel call is made.
     */
    public static void cancelBinderNotification(String sessionKey) {
        int id = NotificationIds.getId(BinderAppDelegate.getAppContext(), sessionKey);
        if (id != -1) {
            NotificationManager nManager = (NotificationManager) BinderAppDelegate
                            .getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
            nManager.cancel(id);
        }
    }

    /**
     * Common base for stand-alone notifications: small icon, theme color, auto-cancel on tap, and
     * a green light blinking 1000 ms on and 1000 ms off. A tap opens IntegrationActivity with a
     * PendingIntent whose request code is the notification id.
     */
    private static NotificationCompat.Builder createBuilder(Context context, int id, Intent srcIntent) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                        .setSmallIcon(R.drawable.mx_notification_small_icon)
                        .setColor(ContextCompat.getColor(context,
                                        R.color.mxColorPrimary))
                        .setAutoCancel(true).setLights(Color.GREEN, 1000, 1000); // 1s

        Intent nIntent = new Intent(context, IntegrationActivity.class);
        // Set before srcIntent's extras are copied, so an auto_launch extra in srcIntent overrides
        // this false. This is the opposite order from createRemoteActivityIntent.
        nIntent.putExtra("auto_launch", false);
        if (srcIntent != null)
            nIntent.putExtras(srcIntent);
        PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, id, nIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pendingIntent);
        return builder;
    }

    /**
     * No custom sound and a time-based id, so each call normally posts a separate notification.
     */
    private static void showNotification(Context context, String title, String content, Intent srcIntent) {
        showNotification(context, title, content, null, srcIntent);
    }

    private static void showNotification(Context context, String title, String content,
                                         Uri soundUri, Intent srcIntent) {
        // Time-based id for callers without a stable one. The int cast keeps the low 32 bits of
        // the millisecond clock.
        int id = (int) System.currentTimeMillis();
        showNotification(context, title, content, soundUri, id, srcIntent);
    }

    /**
     * Caller-chosen id, so a later post or cancel with the same id replaces or removes this one.
     */
    private static void showNotification(Context context, String title, String content, int id, Intent srcIntent) {
        showNotification(context, title, content, null, id, srcIntent);
    }

    /**
     * Posts a notification with BigTextStyle so long bodies expand. Sound and vibration are
     * applied to the built Notification, not the builder. Trace: if vibration is possible and the
     * preference is on, the default is vibration, or the custom sound when soundUri is set. If the
     * ringer is normal, the default sound (or soundUri) is added, plus vibration when the
     * preference is on.
     */
    private static void showNotification(Context context, String title, String content,
                                         Uri soundUri, int id, Intent srcIntent) {
        NotificationCompat.Builder b = createBuilder(context, id, srcIntent);
        b.setContentTitle(title).setContentText(content).setWhen(System.currentTimeMillis())
                        .setTicker(content)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(content));

        Notification notification = b.build();
        // KEY_VIBRATE defaults to true when it has never been set.
        boolean appVibrateSetting = PreferenceUtils.getBoolean(
                        "KEY_VIBRATE", true);
        if (UiUtils.canVibrate(context) && appVibrateSetting) {
            // With a custom sound, this branch assigns the sound instead of adding vibration. The
            // custom sound is therefore set whenever vibration is possible, even if the ringer is
            // not normal.
            if (soundUri == null) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            } else {
                notification.sound = soundUri;
            }
        }

        if (UiUtils.isRingerNormal(context)) {
            if (soundUri == null) {
                notification.defaults |= Notification.DEFAULT_SOUND;
            } else {
                notification.sound = soundUri;
            }

            if (appVibrateSetting) {
                // Here vibration depends only on the preference, not on canVibrate.
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(id, notification);
    }

    /**
     * Board notification that shows only a count. getQuantityString receives the count twice: once
     * to choose the plural form and once as the format argument. For example, 3 picks the plural
     * form and renders the number 3.
     */
    private static void showUnreadNotification(Context context, int id, String boardId,
                                               String boardName, Bitmap boardLogo, int unreadMsg) {
        NotificationCompat.Builder b = createNotificationBuilder(context, id, boardId, boardName, null, boardLogo);

        b.setContentText(BinderAppDelegate.getQuantityString(R.plurals.new_messages,
                        unreadMsg,
                        unreadMsg));
        postNotification(b, id, context);
    }

    /**
     * Inbox notification for a board. The messages list must be non-empty, because the
     * single-message branch reads element 0. The last element is treated as the newest and becomes
     * the ticker.
     */
    private static void showInboxNotification(
                    Context context,
                    int id,
                    String boardId,
                    String boardName,
                    Bitmap boardLogo,
                    List<String> messages, int unreadMsg) {
        String ticker = null;
        if (messages.size() > 0) {
            ticker = messages.get(messages.size() - 1);
        }

        NotificationCompat.Builder b = createNotificationBuilder(context, id, boardId,
                        boardName, ticker, boardLogo);

        String msg = null;

        // With more than one unread message, the collapsed text is the newest line prefixed by the
        // count. For example, 5 unread with [a, b, c] shows "[5] c".
        if (unreadMsg > 1) {
            msg = "[" + unreadMsg + "] " + messages.get(messages.size() - 1);
            b.setContentText(msg);
        } else {
            msg = messages.get(0);
            b.setContentText(msg);
        }

        if (unreadMsg > 1) {

            NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
            style.setBigContentTitle(boardName);
            // Starts the iterator at the end and walks backward, so the expanded lines run newest
            // first: c, b, a.
            ListIterator<String> it = messages.listIterator(messages.size());
            while (it.hasPrevious()) {
                style.addLine(it.previous());
            }

            // Unread messages not covered by the stored lines. For example, 5 unread and 3 lines
            // give the summary "+2". No summary appears when there is no surplus.
            int extras = unreadMsg - messages.size();
            if (extras > 0) {
                style.setSummaryText("+" + extras);
            }

            b.setStyle(style);
        }

        postNotification(b, id, context);
    }

    /**
     * Builder for board notifications. A tap opens IntegrationActivity for the board, and a Reply
     * action with inline text input goes to DirectReplyActivity. Both PendingIntents use the
     * notification id as request code, but they target different activities, so they do not
     * replace each other.
     */
    private static NotificationCompat.Builder createNotificationBuilder(Context context, int id, String boardId,
                                                    String boardName, String ticker, Bitmap boardLogo) {
        Intent intent = new Intent(context, IntegrationActivity.class);
        intent.putExtra("binder_id", boardId);
        intent.putExtra("auto_launch", false);

        PendingIntent pendingIntent = PendingIntent.getActivity(
                        context,
                        id /* Request code */,
                        intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder b = new NotificationCompat.Builder(context);
        b.setSmallIcon(R.drawable.mx_notification_small_icon);
        // An organisation branding color stored locally takes precedence over the theme color.
        String brandingColor = BinderAppDelegate.getInstance()
                        .readOrgBrandingFromLocal(
                                        "PREF_KEY_BRANDING_COLOR");
        if (TextUtils.isEmpty(brandingColor)) {
            b.setColor(ContextCompat.getColor(context,
                            R.color.mxColorPrimary));
        } else {
            // The stored color must be a decimal integer string, since it is parsed with
            // Integer.parseInt. Any other format throws NumberFormatException here.
            b.setColor(Integer.parseInt(brandingColor));
        }
        b.setContentIntent(pendingIntent);
        // Inline reply: the text typed in the notification goes to DirectReplyActivity, which
        // posts it to the board.
        Intent replyIntent = new Intent(context, DirectReplyActivity.class);
        replyIntent.putExtra("binder_id", boardId);
        b.addAction(new NotificationCompat.Action.Builder(R.drawable.mx_notification_small_icon,
                context.getString(R.string.Reply),
                PendingIntent.getActivity(context, id, replyIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .addRemoteInput(new RemoteInput.Builder("key_text_reply")
                        .setLabel(context.getString(R.string.Reply)).build())
                .build());
        b.setAutoCancel(true);

        b.setWhen(System.currentTimeMillis());
        // Sets the ticker text
        if (ticker != null) {
            b.setTicker(ticker);
        }

        // Sets the large icon
        if (boardLogo != null) {
            b.setLargeIcon(boardLogo);
        }
        b.setLights(Color.GREEN, 1000, 1000); // 1s

        // The board name can be null, as in the unread-count path, where the caller passes the
        // default title instead.
        b.setContentTitle(boardName);
        return b;
    }

    /**
     * Posts a board notification with default sound and vibration only, never a custom sound. If
     * vibration is possible and the preference is on, it adds vibration. If the ringer is normal,
     * it adds the default sound, plus vibration when the preference is on.
     */
    private static void postNotification(NotificationCompat.Builder b,
                                         int id,
                                         Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = b.build();
        boolean appVibrateSetting = PreferenceUtils.getBoolean(
                        "KEY_VIBRATE", true);
        if (UiUtils.canVibrate(context) && appVibrateSetting) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }

        if (UiUtils.isRingerNormal(context)) {
            notification.defaults |= Notification.DEFAULT_SOUND;

            if (appVibrateSetting) {
                notification.defaults |= Notification.DEFAULT_VIBRATE;
            }
        }

        notificationManager.notify(id, notification);
    }

    /**
     * Null-safe check that only tests whether the key is present. The value itself may still be
     * null or not a String.
     */
    private static boolean hasArg1(Intent i) {
        return i != null && i.hasExtra("arg1");
    }
}
