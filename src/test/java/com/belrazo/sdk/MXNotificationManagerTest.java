package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.ui.Results;
import com.belrazo.binder.ui.conversation.BinderActivity;
import com.belrazo.binder.ui.notification.MXRemoteNotificationActivity;
import com.belrazo.sdk.chat.ChatClient;
import com.belrazo.sdk.chat.MXChatClient;
import com.belrazo.sdk.chat.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


/** A host app's push receiver hands a push to the SDK: it is checked, processed and resolved to its chat. */
@RunWith(RobolectricTestRunner.class)
public class MXNotificationManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    private static Intent push(String action, String boardId, String userId) {
        Intent push = new Intent();
        push.putExtra("belrazo", "1");
        push.putExtra("action_loc_key", action);
        push.putExtra("board_id", boardId);
        push.putExtra("user_id", userId);
        push.putExtra("body", "Bob: are we on?");
        return push;
    }

    @Test
    public void processesPushForMyChatAndOpensIt() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        client.createGroupChat("Ops", results.<Chat>collect());
        Chat chat = (Chat) results.last();

        Intent push = push("BCA", chat.getID(), "U1001");
        assertTrue(MXNotificationManager.preProcessMXNotification(app, push));
        assertTrue(client.isBelrazoRemoteNotification(push));
        assertEquals("Bob: are we on?", client.getNotificationMessageText(app, push));
        client.fetchChatFromChatNotification(push, results.<Chat>collect());
        assertEquals("Ops", ((Chat) results.last()).getTopic());

        assertTrue(MXNotificationManager.processMXNotification(app, push));
        shadowOf(Looper.getMainLooper()).idle();
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(BinderActivity.class.getName(), shown.getComponent().getClassName());
    }

    @Test
    public void refusesPushesThatAreNotMine() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        results.last();

        assertFalse(MXNotificationManager.preProcessMXNotification(app, push("BCA", "B1", "U1002")));
        Intent foreign = push("BCA", "B1", "U1001");
        foreign.removeExtra("belrazo");
        assertFalse(MXNotificationManager.preProcessMXNotification(app, foreign));
        assertFalse(MXNotificationManager.processMXNotification(app, foreign));
        assertFalse(MXNotificationManager.processMXNotification(app, push("", "B1", "U1001")));
    }

    @Test
    public void aTapBeforeTheAppIsLinkedClosesItsScreen() {
        Intent tap = shadowOf(MXNotificationManager.getMXNotificationIntent(app, push("BCA", "B1", "U1001"), 7)).getSavedIntent();
        assertTrue(Robolectric.buildActivity(MXRemoteNotificationActivity.class, tap).create().get().isFinishing());
    }
}
