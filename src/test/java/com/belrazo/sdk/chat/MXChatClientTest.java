package com.belrazo.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.host.CoreStore;
import com.belrazo.sdk.chat.model.Chat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The client-style API as a host app calls it: initialize, link, then work with chats. */
@RunWith(RobolectricTestRunner.class)
public class MXChatClientTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Object> results = new ArrayList<>();

    private <T> AsyncCallbacks.Callback<T> collect() {
        return new AsyncCallbacks.Callback<T>() {
            @Override
            public void onCompleted(T value) {
                results.add(value);
            }

            @Override
            public void onError(int errorCode, String message) {
                results.add("error " + errorCode);
            }
        };
    }

    private Object last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    @Test
    public void linksWithTokenCreatesListsAndOpensChat() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", this.<ChatClient>collect());
        ChatClient client = (ChatClient) last();
        assertEquals("Alice", client.getMyProfile().getFirstName());

        client.createGroupChat("Launch", this.<Chat>collect());
        Chat chat = (Chat) last();
        assertEquals("Launch", chat.getTopic());
        assertEquals("Launch", CoreStore.stored(chat.getID()).get("name"));
        List<Chat> chats = client.getChats();
        assertEquals(1, chats.size());
        assertEquals(chat.getID(), chats.get(0).getID());

        client.openChat(chat, this.<ChatSession>collect());
        ChatSession session = (ChatSession) last();
        assertEquals(chat.getID(), session.getChat().getID());
        assertTrue(session.createChatFragment() != null);
    }
}
