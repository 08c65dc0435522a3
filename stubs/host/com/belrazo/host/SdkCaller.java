// The SDK example's runner: stands in for another app that embeds com.belrazo.sdk, with Robolectric
// as its device. It does the caller's part only (link, chats, a meet, one push) and prints what
// the SDK answers; the core stand-in answers the SDK.
package com.belrazo.host;

import android.app.Application;
import android.content.Intent;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.MXNotificationManager;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.ChatSession;
import com.belrazo.sdk.chat.MXChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.meet.MXMeetClient;
import com.belrazo.sdk.meet.MeetClient;
import com.belrazo.sdk.meet.MeetSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SdkCaller {
    private Object answer;

    /** A callback that prints and keeps what the SDK hands back. */
    private <T> AsyncCallbacks.Callback<T> print(final String call) {
        return new AsyncCallbacks.Callback<T>() {
            @Override
            public void onCompleted(T value) {
                answer = value;
                System.out.println(call + ": done");
            }

            @Override
            public void onError(int errorCode, String message) {
                answer = null;
                System.out.println(call + ": error " + errorCode + " " + message);
            }
        };
    }

    private Object answer() {
        ShadowLooper.idleMainLooper();
        return answer;
    }

    @Test
    public void run() {
        Application app = RuntimeEnvironment.getApplication();
        MXChatClient.initialize(app);
        MXChatClient.linkWithUniqueID("alice", "portal-client", "wrong-secret", null, "portal.example", print("link with a wrong secret"));
        answer();
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", print("link with alice's token"));
        ChatClient chats = (ChatClient) answer();
        System.out.println("  me: " + chats.getMyProfile().getFirstName() + " " + chats.getMyProfile().getLastName());
        chats.createGroupChat("Launch", print("create group chat Launch"));
        answer();
        chats.createGroupChat("Budget", print("create group chat Budget"));
        answer();
        for (Chat chat : chats.getChats()) {
            System.out.println("  chat " + chat.getID() + " \"" + chat.getTopic() + "\"");
        }
        chats.openChat(chats.getChats().get(0), print("open chat"));
        Chat open = ((ChatSession) answer()).getChat();
        System.out.println("  session of chat " + open.getID() + " \"" + open.getTopic() + "\"");

        MXMeetClient.initialize(app);
        MXMeetClient.linkWithAccessToken("tok-alice", "portal.example", print("link the meet client"));
        MeetClient meets = (MeetClient) answer();
        meets.startMeetWithTopic("Weekly", print("start meet Weekly"));
        MeetSession meet = (MeetSession) answer();
        System.out.println("  meet " + meet.getMeet().getID() + " \"" + meet.getMeet().getTopic() + "\", "
                + meet.getParticipants().size() + " participant(s)");
        meet.endOrLeaveMeet(print("end meet"));
        System.out.println("  ended " + answer() + ", meets in progress: " + meets.getInProgressMeets().size());

        // A push as the push service hands it to the app, for the open chat's owner.
        Intent push = new Intent();
        push.putExtra("belrazo", "1");
        push.putExtra("action_loc_key", "BCA");
        push.putExtra("board_id", open.getID());
        push.putExtra("user_id", (String) CoreStore.stored(open.getID(), "users").get(0).get("user_id"));
        push.putExtra("body", "Bob: are we on?");
        System.out.println("preProcessMXNotification: " + MXNotificationManager.preProcessMXNotification(app, push));
        System.out.println("processMXNotification: " + MXNotificationManager.processMXNotification(app, push));
        ShadowLooper.idleMainLooper();
        Intent shown = Shadows.shadowOf(app).getNextStartedActivity();
        System.out.println("  started: " + (shown == null ? null : shown.getComponent().getClassName()));
    }
}
