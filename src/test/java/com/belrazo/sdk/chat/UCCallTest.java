package com.belrazo.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.ui.Results;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** A host app places a one-to-one call through ChatClientUCCallEx and hangs up before Bob answers. */
@RunWith(RobolectricTestRunner.class)
public class UCCallTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    @Test
    public void callsBobAndHangsUp() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", results.<ChatClient>collect());
        ChatClient client = (ChatClient) results.last();
        final List<Call> updated = new ArrayList<>();
        client.setCallEventListener(new ChatClientUCCallEx.CallEventListener() {
            @Override
            public void onCallsReceived(List<Call> calls) {
            }

            @Override
            public void onCallsUpdated(List<Call> calls) {
                updated.addAll(calls);
            }
        });
        client.startIndividualChat("bob", null, results.<Chat>collect());
        Chat chat = (Chat) results.last();
        User bob = null;
        for (User u : chat.getLatestUpdatedMembers()) {
            bob = "bob".equals(u.getUniqueID()) ? u : bob;
        }
        assertEquals("Bob", bob.getFirstName());

        client.startCall(bob, results.<UCCallSession>collect());
        UCCallSession call = (UCCallSession) results.last();
        assertTrue(call.isInCall());
        client.startCall(bob, results.<UCCallSession>collect());
        assertEquals("error -3000", results.last());

        call.hangup(results.<String>collect());
        shadowOf(Looper.getMainLooper()).idle();
        Call cancelled = updated.get(updated.size() - 1);
        assertEquals(CallState.CANCELED, cancelled.getState());
        assertEquals("U1002", cancelled.getPeerUserId());
        assertTrue(client.getInProgressMeets().isEmpty());
    }
}
