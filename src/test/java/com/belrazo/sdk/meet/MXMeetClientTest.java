package com.belrazo.sdk.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.belrazo.binder.ui.Results;
import com.belrazo.host.CoreStore;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.sdk.SecondDevice;
import com.belrazo.sdk.meet.model.Meet;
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
    private final Results results = new Results();

    @Test
    public void startsMeetWithTopicThenEndsIt() {
        MXMeetClient.initialize(app);
        MXMeetClient.linkWithAccessToken("tok-alice", "portal.example", results.<MeetClient>collect());
        MeetClient client = (MeetClient) results.last();

        client.startMeetWithTopic("Weekly", results.<MeetSession>collect());
        MeetSession session = (MeetSession) results.last();
        assertEquals("Weekly", session.getMeet().getTopic());
        List<MeetParticipant> participants = session.getParticipants();
        assertEquals(1, participants.size());
        assertEquals("alice", participants.get(0).getUniqueID());
        assertEquals(1, client.getInProgressMeets().size());

        client.startMeetWithTopic("Second", results.<MeetSession>collect());
        assertEquals("error 0", results.last());

        String meetId = session.getMeet().getID();
        session.endOrLeaveMeet(results.<String>collect());
        assertEquals(meetId, results.last());
        assertEquals(0, client.getInProgressMeets().size());
    }

    @Test
    public void joinsAnotherUsersMeetAndLeavesItRunning() {
        MXMeetClient.initialize(app);
        MXMeetClient.linkWithUniqueID("alice", "portal-client", "portal-secret", null, "portal.example", results.<MeetClient>collect());
        MeetClient client = (MeetClient) results.last();
        JsonData meet = new SecondDevice("bob@portal.example", "bob-pass-2").send("START_MEET", null, "topic", "Standup");
        String key = meet.getString("meet_key");

        // an empty meet id is answered, not left waiting
        client.joinMeet("", results.<MeetSession>collect());
        assertEquals("error 404", results.last());
        client.joinMeet("123", results.<MeetSession>collect());
        assertEquals("error 404", results.last());
        client.joinMeet(key, results.<MeetSession>collect());
        MeetSession session = (MeetSession) results.last();
        assertEquals("Standup", session.getMeet().getTopic());
        assertEquals(2, session.getParticipants().size());

        session.endOrLeaveMeet(results.<String>collect());
        assertEquals(key, results.last());
        assertFalse(Boolean.TRUE.equals(CoreStore.stored(meet.getString("board_id")).get("is_meet_ended")));
        List<Map<String, Object>> rosters = CoreStore.stored(meet.getString("board_id"), "rosters");
        assertEquals(Arrays.asList("bob", "alice"), Arrays.asList(rosters.get(0).get("unique_id"), rosters.get(1).get("unique_id")));
        assertEquals(Arrays.asList(true, false), Arrays.asList(rosters.get(0).get("isonline"), rosters.get(1).get("isonline")));
    }

    @Test
    public void aReplacedOrClearedMeetListenerHearsNoMoreMeets() {
        MXMeetClient.initialize(app);
        MXMeetClient.linkWithAccessToken("tok-alice", "portal.example", results.<MeetClient>collect());
        MeetClient client = (MeetClient) results.last();
        List<String> first = new ArrayList<>();
        List<String> second = new ArrayList<>();
        client.setMeetEventListener(topicsOfCreatedMeets(first));
        client.setMeetEventListener(topicsOfCreatedMeets(second));

        client.startMeetWithTopic("Weekly", results.<MeetSession>collect());
        MeetSession session = (MeetSession) results.last();
        assertEquals(Arrays.asList(), first);
        assertEquals(Arrays.asList("Weekly"), second);
        client.setMeetEventListener(null);
        session.endOrLeaveMeet(results.<String>collect());
        client.startMeetWithTopic("Retro", results.<MeetSession>collect());
        assertTrue(results.last() instanceof MeetSession);
        assertEquals(Arrays.asList("Weekly"), second);
    }

    private MeetClient.MeetEventListener topicsOfCreatedMeets(final List<String> topics) {
        return new MeetClient.MeetEventListener() {
            public void onMeetCreated(MeetClient client, Meet meet) {
                topics.add(meet.getTopic());
            }

            public void onMeetDeleted(MeetClient client, Meet meet) { }
        };
    }
}
