package com.prisavik.apps.msc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.app.RemoteInput;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.binder.ui.app.DirectReplyActivity;
import com.belrazo.binder.ui.app.IntegrationActivity;
import com.belrazo.host.CoreStore;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.conversation.ConversationSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A message pushed through GCM shows a notification; tapping it opens the conversation. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    private final Context app = RuntimeEnvironment.getApplication();


    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** A message push as the GCM service hands it to the app. */
    private void push(String userId, String boardId, String unread) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.putExtra("user_id", userId);
        push.putExtra("action_loc_key", "BCA");
        push.putExtra("board_id", boardId);
        push.putExtra("board_name", "Bob Baker");
        push.putExtra("body", "Bob: Lunch at noon?");
        push.putExtra("board_feed_unread_count", unread);
        Robolectric.buildService(GCMIntentService.class).create().get().onMessage(app, push);
    }

    @Test
    public void ignoresAPushForAnotherUserAndClearsTheNotificationWhenRead() {
        SignedIn.alice();
        String board = ConversationSteps.conversationWith("bob@portal.example").getBoardId();
        push("U1002", board, "1");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        push("U1001", board, "2");
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        push("U1001", board, "0");
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void showsAPushedMessageAndOpensItsConversationOnTap() {
        SignedIn.alice();
        Userboard conversation = ConversationSteps.conversationWith("bob@portal.example");
        push("U1001", conversation.getBoardId(), "1");

        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        Notification n = shown.get(0);
        assertEquals("Bob Baker", shadowOf(n).getContentTitle().toString());
        assertEquals("Bob: Lunch at noon?", shadowOf(n).getContentText().toString());

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        Robolectric.buildActivity(IntegrationActivity.class, tap).create();
        SignedIn.idle();
        BinderActivity opened = SignedIn.next(BinderActivity.class);
        assertTrue(opened.getIntent().hasExtra("UserBinderVO"));

        // Replying from the notification posts the text to the conversation.
        Notification.Action reply = n.actions[0];
        Intent typed = new Intent(shadowOf(reply.actionIntent).getSavedIntent());
        Bundle text = new Bundle();
        text.putCharSequence("key_text_reply", "Yes, see you there");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), typed, text);
        DirectReplyActivity replied = Robolectric.buildActivity(DirectReplyActivity.class, typed).create().get();
        SignedIn.idle();
        List<Map<String, Object>> comments = CoreStore.stored(conversation.getBoardId(), "comments");
        assertEquals(1, comments.size());
        assertEquals("Yes, see you there", comments.get(0).get("text"));
        assertTrue(replied.isFinishing());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // An empty reply sends nothing, and its screen, which has no layout, closes too.
        Intent empty = new Intent(shadowOf(reply.actionIntent).getSavedIntent());
        Bundle none = new Bundle();
        none.putCharSequence("key_text_reply", "");
        RemoteInput.addResultsToIntent(reply.getRemoteInputs(), empty, none);
        assertTrue(Robolectric.buildActivity(DirectReplyActivity.class, empty).create().get().isFinishing());
        assertEquals(1, CoreStore.stored(conversation.getBoardId(), "comments").size());
    }

    @Test
    public void eachOfTwoTeamInvitationsOpensWithItsOwnTeam() {
        SignedIn.alice();
        for (String team : new String[]{"Ops", "Sales"}) {
            Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
            push.putExtra("user_id", "U1001");
            push.putExtra("action_loc_key", "GIA");
            push.putExtra("arg2", team);
            push.putExtra("body", "Bob invited you to " + team);
            Robolectric.buildService(GCMIntentService.class).create().get().onMessage(app, push);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }

        Set<String> opened = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            opened.add(shadowOf(n.contentIntent).getSavedIntent().getStringExtra("arg2"));
        }
        assertEquals(new HashSet<>(Arrays.asList("Ops", "Sales")), opened);
    }
}
