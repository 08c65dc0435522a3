/*
 * Extends MeetRoster with a nested callback interface whose onVideoLeft receives a MeetRoster.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.MeetRoster;

public interface VideoTrackHandle extends MeetRoster {

    public interface VideoTrackCallback {
        public void onVideoLeft(MeetRoster roster);
    }
}
