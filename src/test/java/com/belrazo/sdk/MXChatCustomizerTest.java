package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.ui.Results;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.sdk.meet.MXMeetClient;
import com.belrazo.sdk.meet.MeetClient;
import com.belrazo.sdk.meet.MeetSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The hooks and switches an embedding app sets through MXChatCustomizer. */
@RunWith(RobolectricTestRunner.class)
public class MXChatCustomizerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Results results = new Results();

    @After
    public void clearTheSettings() {
        MXChatCustomizer.setOnStartMeetListener(null);
        MXChatCustomizer.setAppReviewForceInvisible(false);
    }

    @Test
    public void startListenerHearsTheMeetStartAndASwitchHidesAppReview() {
        final String[] started = new String[1];
        MXChatCustomizer.setOnStartMeetListener(new MeetUiSettings.OnStartMeetListener() {
            @Override
            public void onMeetStarted(String meetId, String meetUrl) {
                started[0] = meetId;
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                started[0] = "error " + errorCode;
            }
        });
        MXChatCustomizer.setAppReviewForceInvisible(true);

        MXMeetClient.initialize(app);
        MXMeetClient.linkWithAccessToken("tok-alice", "portal.example", results.<MeetClient>collect());
        ((MeetClient) results.last()).startMeetWithTopic("Weekly", results.<MeetSession>collect());
        assertEquals(((MeetSession) results.last()).getMeet().getID(), started[0]);
        assertFalse(FeatureFlags.getInstance().isAppReviewVisible());
    }
}
