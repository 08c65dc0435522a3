package com.belrazo.sdk.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.session.BelrazoSdkImpl;
import com.belrazo.sdk.meet.model.MeetParticipant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The meet API as a host app calls it: link, start a meet with a topic, look at it, end it. */
@RunWith(RobolectricTestRunner.class)
public class MXMeetClientTest {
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
    public void startsMeetWithTopicThenEndsIt() {
        MXMeetClient.initialize(app);
        MXMeetClient.linkWithAccessToken("tok-alice", "portal.example", this.<MeetClient>collect());
        MeetClient client = (MeetClient) last();

        client.startMeetWithTopic("Weekly", this.<MeetSession>collect());
        MeetSession session = (MeetSession) last();
        assertEquals("Weekly", session.getMeet().getTopic());
        List<MeetParticipant> participants = session.getParticipants();
        assertEquals(1, participants.size());
        assertEquals("alice", participants.get(0).getUniqueID());
        assertEquals(1, client.getInProgressMeets().size());

        client.startMeetWithTopic("Second", this.<MeetSession>collect());
        assertEquals("error 0", last());

        String meetId = session.getMeet().getID();
        session.endOrLeaveMeet(this.<String>collect());
        assertEquals(meetId, last());
        assertEquals(0, client.getInProgressMeets().size());
    }

    /** Bob, on a device of his own (a second core session), starts a meet: its key and board id. */
    private String[] meetStartedByBob() {
        BelrazoSdk bob = new BelrazoSdkImpl();
        SdkConfig config = new SdkConfig();
        config.cachePath = app.getCacheDir().getAbsolutePath();
        config.domainUrl = "https://portal.example";
        bob.init3(config);
        JsonRequest login = new JsonRequest("LOGIN");
        login.setRequestId("bob-login");
        login.putData("email", "bob@portal.example");
        login.putData("password", "bob-pass-2");
        bob.sendRequestWithHandler(login, null);
        shadowOf(Looper.getMainLooper()).idle();
        final String[] key = new String[2];
        JsonRequest start = new JsonRequest("START_MEET");
        start.setRequestId("bob-start");
        start.putData("topic", "Standup");
        bob.sendRequestWithHandler(start, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                key[0] = response.getData().getString("meet_key");
                key[1] = response.getData().getString("board_id");
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        return key;
    }

    @Test
    public void joinsAnotherUsersMeetAndLeavesItRunning() {
        MXMeetClient.initialize(app);
        MXMeetClient.linkWithUniqueID("alice", "portal-client", "portal-secret", null, "portal.example", this.<MeetClient>collect());
        MeetClient client = (MeetClient) last();
        String[] meet = meetStartedByBob();

        client.joinMeet("123", this.<MeetSession>collect());
        assertEquals("error 404", last());
        client.joinMeet(meet[0], this.<MeetSession>collect());
        MeetSession session = (MeetSession) last();
        assertEquals("Standup", session.getMeet().getTopic());
        assertEquals(2, session.getParticipants().size());

        session.endOrLeaveMeet(this.<String>collect());
        assertEquals(meet[0], last());
        assertFalse(Boolean.TRUE.equals(CoreStore.stored(meet[1]).get("is_meet_ended")));
        List<Map<String, Object>> rosters = CoreStore.stored(meet[1], "rosters");
        assertEquals(Arrays.asList("bob", "alice"), Arrays.asList(rosters.get(0).get("unique_id"), rosters.get(1).get("unique_id")));
        assertEquals(Arrays.asList(true, false), Arrays.asList(rosters.get(0).get("isonline"), rosters.get(1).get("isonline")));
    }
}
