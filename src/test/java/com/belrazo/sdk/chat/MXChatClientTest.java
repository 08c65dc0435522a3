package com.belrazo.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.belrazo.binder.R;

import com.belrazo.binder.ui.Results;
import com.belrazo.host.CoreStore;
import com.belrazo.sdk.SecondDevice;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.meet.model.Meet;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The client-style API as a host app calls it: initialize, link, then work with chats. */
@RunWith(RobolectricTestRunner.class)
public class MXChatClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    @Test
    public void linksWithTokenCreatesListsAndOpensChat() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        assertEquals("Alice", client.getMyProfile().getFirstName());

        client.createGroupChat("Launch", results.<Chat>collect());
        Chat chat = (Chat) results.last();
        assertEquals("Launch", chat.getTopic());
        assertEquals("Launch", CoreStore.stored(chat.getID()).get("name"));
        List<Chat> chats = client.getChats();
        assertEquals(1, chats.size());
        assertEquals(chat.getID(), chats.get(0).getID());

        client.openChat(chat, results.<ChatSession>collect());
        ChatSession session = (ChatSession) results.last();
        assertEquals(chat.getID(), session.getChat().getID());
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, session.createChatFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        ((TextView) host.findViewById(R.id.et_input)).setText("Kickoff at ten");
        host.findViewById(R.id.btn_send).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<Map<String, Object>> comments = CoreStore.stored(chat.getID(), "comments");
        assertEquals(1, comments.size());
        assertEquals("Kickoff at ten", comments.get(0).get("text"));
    }

    @Test
    public void refusesBadCredentialsThroughTheCallbackThenLinksByUniqueId() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-stolen", "portal.example", results.<ChatClient>collect());
        assertEquals("error 401", results.last());
        MXChatClient.linkWithUniqueID("bob", "portal-client", "guessed", null, "portal.example", results.<ChatClient>collect());
        assertEquals("error 401", results.last());
        MXChatClient.linkWithUniqueID("nobody", "portal-client", "portal-secret", null, "portal.example", results.<ChatClient>collect());
        assertEquals("error 3000", results.last());

        MXChatClient.linkWithUniqueID("bob", "portal-client", "portal-secret", null, "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        assertEquals("Bob", client.getMyProfile().getFirstName());
        assertEquals("bob", client.getMyProfile().getUniqueID());
    }

    @Test
    public void tellsAJoinedChatFromAnInvitationNotYetAccepted() {
        SecondDevice bob = new SecondDevice("bob@portal.example", "bob-pass-2");
        String budget = bob.send("CREATE_BOARD", null, "name", "Budget").getString("board_id");
        bob.send("BOARD_INVITE", budget, "user_ids", new JSONArray().put("U1001"));
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        client.createGroupChat("Launch", results.<Chat>collect());
        shadowOf(Looper.getMainLooper()).idle();
        List<Chat> chats = client.getChats();
        assertEquals(2, chats.size());
        for (Chat chat : chats) {
            if ("Budget".equals(chat.getTopic())) {
                assertFalse(chat.isAccepted());
            } else {
                assertTrue(chat.isAccepted());
            }
        }
    }

    @Test
    public void acceptsDeclinesAndLeavesChatsBobInvitedTo() {
        SecondDevice bob = new SecondDevice("bob@portal.example", "bob-pass-2");
        for (String name : new String[] {"Budget", "Offsite"}) {
            String board = bob.send("CREATE_BOARD", null, "name", name).getString("board_id");
            bob.send("BOARD_INVITE", board, "user_ids", new JSONArray().put("U1001"));
        }
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        final List<String> deleted = new ArrayList<>();
        client.setChatEventListener(new ChatClient.ChatEventListener() {
            public void onChatCreated(ChatClient c, List<Chat> chats) { }
            public void onChatUpdated(ChatClient c, List<Chat> chats) { }
            public void onChatDeleted(ChatClient c, List<Chat> chats) {
                for (Chat chat : chats) {
                    deleted.add(chat.getID());
                }
            }
            public void onTodosUpdatedForChats(ChatClient c, List<Chat> chats) { }
            public void onMeetStarted(ChatClient c, Meet meet) { }
            public void onMeetEnded(ChatClient c, Meet meet) { }
            public void onUserStorageExceeded(ChatClient c) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        List<Chat> chats = client.getChats();
        assertEquals(2, chats.size());

        client.acceptChat(chats.get(0), results.<Void>collect());
        assertEquals(null, results.last());
        assertEquals(20, CoreStore.stored("U1001", "boards").get(0).get("status"));
        client.declineChat(chats.get(1), results.<Void>collect());
        assertEquals(null, results.last());
        assertEquals(1, deleted.size());
        assertEquals("Budget", client.getChats().get(0).getTopic());

        client.deleteOrLeaveChat(client.getChats().get(0), results.<Chat>collect());
        assertEquals("Budget", ((Chat) results.last()).getTopic());
        assertTrue(client.getChats().isEmpty());
        assertEquals(2, CoreStore.stored("U1002", "boards").size());
    }

    @Test
    public void removesAMemberAndSetsTagsOnTheChatItIsCalledOn() {
        SecondDevice bob = new SecondDevice("bob@portal.example", "bob-pass-2");
        String budget = bob.send("CREATE_BOARD", null, "name", "Budget").getString("board_id");
        bob.send("BOARD_INVITE", budget, "user_ids", new JSONArray().put("U1001").put("U1003"));
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        Chat chat = client.getChats().get(0);

        chat.removeMember("carol", "", results.<Void>collect());
        assertEquals(null, results.last());
        assertEquals("carol", CoreStore.stored(budget, "users").get(2).get("unique_id"));
        assertEquals(100, CoreStore.stored(budget, "users").get(2).get("status"));
        chat.setTags(Collections.singletonMap("color", "red"), results.<Void>collect());
        assertEquals(null, results.last());
        assertEquals(Collections.singletonMap("color", "red"), chat.getTags());
    }
}
