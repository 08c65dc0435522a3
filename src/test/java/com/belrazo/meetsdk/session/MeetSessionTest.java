package com.belrazo.meetsdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.SignedIn;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.MeetError;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetRoster;
import com.belrazo.meetsdk.MeetSdk;
import com.belrazo.meetsdk.NetworkQualityMonitor;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.sdk.SecondDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts a meet through the session layer on the core stand-in, joins its audio and video through
 * the media stand-ins, turns the camera on and leaves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeetSessionTest {
    private final List<Object> results = new ArrayList<>();
    private final List<VideoStream> streams = new ArrayList<>();

    private <T> Callback<T> collect() {
        return new Callback<T>() {
            @Override
            public void onCompleted(T value) {
                results.add(value == null ? "done" : value);
            }

            @Override
            public void onFailed(MeetError error) {
                results.add(error.toString());
            }
        };
    }

    private Object last() {
        shadowOf(Looper.getMainLooper()).idle();
        return results.get(results.size() - 1);
    }

    private NetworkQualityMonitor.NetworkQualityListener qualityListener() {
        return new NetworkQualityMonitor.NetworkQualityListener() {
            public void onVoipDisconnected(NetworkQualityMonitor monitor, MeetError error) { }
            public void onQualityChanged(NetworkQualityMonitor monitor, List<NetworkQualityMonitor.NetworkQualityEntry> entries) { }
            public void onActiveSpeakersChanged(NetworkQualityMonitor monitor, List<MeetMember> members) { }
        };
    }

    private MeetRoster.RosterListener streamListener() {
        return new MeetRoster.RosterListener() {
            public void onError(MeetRoster roster, MeetError error) { }
            public void onStreamAdded(MeetRoster roster, VideoStream stream) { streams.add(stream); }
            public void onStreamRemoved(MeetRoster roster, VideoStream stream) { streams.remove(stream); }
            public void onStreamMuted(MeetRoster roster, VideoStream stream, boolean mute) { }
            public void onSpotlightTrackChanged(MeetRoster roster, VideoStream stream) { }
            public void onStreamActivated(MeetRoster roster, VideoStream stream) { }
            public void onVideoDimensionChanged(MeetRoster roster, VideoStream stream, VideoStream.Resolution resolution) { }
        };
    }

    @Test
    public void startsMeetJoinsAudioAndVideoThenLeaves() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelrazoSdk sdk = SignedIn.startSdk();
        SignedIn.withService("alice@portal.example", "alice-pass-1");

        MeetSdk.initialize(app);
        MeetSessionContract.MeetConfig meet = new MeetSessionContract.MeetConfig();
        meet.topic = "Weekly";
        MeetSessionManager.getInstance().openSession(app, "https://portal.example", sdk, meet, null, this.<SessionCoreImpl>collect());
        SessionCoreImpl session = (SessionCoreImpl) last();
        assertTrue(session.getSessionId().length() > 0);
        Roster me = (Roster) session.getMyself();
        assertTrue(me.isOnlineStatus());

        session.joinAudioWithVoip(false, qualityListener(), this.<NetworkQualityMonitor>collect());
        assertTrue(last() instanceof NetworkQualityMonitor);
        assertTrue(me.isInVoipSession());
        assertFalse(me.isVoipMuted());
        session.joinAudioWithVoip(false, qualityListener(), this.<NetworkQualityMonitor>collect());
        assertTrue(last().toString().startsWith("error code=[1026]"));

        session.joinVideoWindow(streamListener(), this.<MeetRoster>collect());
        MeetRoster video = (MeetRoster) last();
        video.getCameraController().turnOn(CameraController.CameraFacing.Front, this.<Void>collect());
        assertEquals("done", last());
        assertEquals(1, streams.size());
        assertEquals(me.getUserId(), streams.get(0).getRoster().getUserId());
        assertTrue(me.isBroadcasting());
        assertTrue(session.isMediaActive(MeetSdk.MediaType.Video));

        session.leave(this.<Void>collect());
        assertEquals("done", last());
        assertTrue(streams.isEmpty());
        assertFalse(me.isOnlineStatus());
        assertNull(MeetSessionManager.getInstance().getSession());
        session.joinAudioWithVoip(false, qualityListener(), this.<NetworkQualityMonitor>collect());
        assertTrue(last().toString().startsWith("error code=[259]"));
    }

    @Test
    public void aFlexibleMeetJoinedAsAttendeeReadsAsLocked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BelrazoSdk sdk = SignedIn.startSdk();
        SignedIn.withService("alice@portal.example", "alice-pass-1");
        String key = new SecondDevice("bob@portal.example", "bob-pass-2")
                .send("START_MEET", null, "topic", "Standup", "is_flexible", true).getString("meet_key");

        MeetSdk.initialize(app);
        MeetSessionContract.MeetConfig meet = new MeetSessionContract.MeetConfig();
        meet.sessionId = key;
        MeetSessionManager.getInstance().openSession(app, "https://portal.example", sdk, meet, null, this.<SessionCoreImpl>collect());
        SessionCoreImpl session = (SessionCoreImpl) last();
        assertFalse(session.isPresenter());
        assertTrue(session.isLocked());
    }
}
