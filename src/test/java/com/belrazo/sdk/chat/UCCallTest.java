package com.belrazo.sdk.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.service.AsyncCallbacks;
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
    public void callsBobAndHangsUp() {
        MXChatClient.initialize(app);
        MXChatClient.linkWithAccessToken("tok-alice", "portal.example", this.<ChatClient>collect());
        ChatClient client = (ChatClient) last();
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
        client.startIndividualChat("bob", null, this.<Chat>collect());
        Chat chat = (Chat) last();
        User bob = null;
        for (User u : chat.getLatestUpdatedMembers()) {
            bob = "bob".equals(u.getUniqueID()) ? u : bob;
        }
        assertEquals("Bob", bob.getFirstName());

        client.startCall(bob, this.<UCCallSession>collect());
        UCCallSession call = (UCCallSession) last();
        assertTrue(call.isInCall());
        client.startCall(bob, this.<UCCallSession>collect());
        assertEquals("error -3000", last());

        call.hangup(this.<String>collect());
        shadowOf(Looper.getMainLooper()).idle();
        Call cancelled = updated.get(updated.size() - 1);
        assertEquals(CallState.CANCELED, cancelled.getState());
        assertEquals("U1002", cancelled.getPeerUserId());
        assertTrue(client.getInProgressMeets().isEmpty());
    }
}
