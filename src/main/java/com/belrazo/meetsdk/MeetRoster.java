package com.belrazo.meetsdk;

import java.util.List;

public interface MeetRoster {
    /**
     * Stream events carry the roster and the affected stream, so one listener can track several
     * rosters.
     */
    interface RosterListener {
        void onError(MeetRoster roster, MeetError error);

        /*
        When a new video stream added, SDK will notify this
         */
        void onStreamAdded(MeetRoster roster, VideoStream stream);

        void onStreamRemoved(MeetRoster roster, VideoStream stream);

        /**
         * The boolean gives the new state: true when the stream became muted.
         */
        void onStreamMuted(MeetRoster roster, VideoStream stream, boolean mute);

        void onSpotlightTrackChanged(MeetRoster roster, VideoStream stream);

        void onStreamActivated(MeetRoster roster, VideoStream stream);

        /*
        Video Stream frame Resolution Changed Event
        */
        void onVideoDimensionChanged(MeetRoster roster, VideoStream stream, VideoStream.Resolution resolution);
    }

    /**
     * Get video streams in the meeting.
     *
     * @return a list of video streams in the meeting.
     */
    List<VideoStream> getStreams();

    /**
     * Leave the video of the meeting.
     * @param callback with MeetError if failed.
     */
    void leave(Callback<Void> callback);

    /**
     * Get the CameraController of current session.
     *
     * @return current user's CameraController.
     */
    CameraController getCameraController();
}
