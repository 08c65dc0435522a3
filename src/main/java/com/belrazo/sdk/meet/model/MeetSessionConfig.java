package com.belrazo.sdk.meet.model;

import android.graphics.Color;

/**
 * Defines the configurations while start meet.
 *
 */
public class MeetSessionConfig {
    /**
     * Defaults are all true except auto-join VoIP, muted attendee join, host and presenter unmute,
     * and auto recording.
     */
    private boolean mTelephonyEnabled = true; // if user can call out to mobile (such as landline, mobile).
    private boolean mVoipEnabled = true; // if use internal VoIP call out to mobile(such as landline, mobile) and android to android.
    private boolean mAutoJoinVoipEnabled = false; // if auto join VoIP audio while start/join a W2W session.
    private boolean mAttendeeJoinVoipMutedEnabled = false; // if attendee can join audio require host/presenter to unmute him.
    /**
     * On by default, while host and presenter unmute start off, so attendees unmute themselves
     * unless changed.
     */
    private boolean mUnmuteByAttendeeEnabled = true; // if attendee can unmute himself in audio session.
    private boolean mUnmuteByHostEnabled = false; // if host can unmute attendee (action always at host side).
    private boolean mUnmuteByPresenterEnabled = false; // if presenter can unmute attendee (action always at presenter side).
    private boolean mVideoEnabled = true; // if user can join video.
    private boolean mActivateCameraByAttendeeEnabled = true; // if attendee can activate camera in video session.
    private boolean mRecordingEnabled = true; // if user can recording the high quality video of the meet session.
    private boolean mAutoRecordingEnabled = false; // if host can automatically record the meet.
    private boolean mInviteParticipantEnabled = true; // if user can invite other participants.
    private boolean mSaveMeetFilesEnabled = true; // if user can save meet files such as notes, summary.
    private boolean mMeetIDEnabled = true; // if user can share meet id to get more attendee.
    private boolean mClipMeetScreenEnabled = true; // if the whole meet screen can be captured and saved or shared to others.
    private boolean mMinimizeViewEnabled = true; // if the whole meet screen can be minimized.
    /**
     * Color.rgb packs an opaque ARGB int, here 0xFF999999, which toString prints as the signed
     * decimal -6710887.
     */
    private int mMeetBackgroundColor = Color.rgb(153, 153, 153); // background color of meet.

    /**
     * to string for config.
     * @return  config in string format.
     */
    @Override
    public String toString() {
        // Labels follow declaration order; the color is printed as a raw int, not as a hex string.
        return "MeetSessionConfig{" +
                "mTelephonyEnabled=" + mTelephonyEnabled +
                ", mVoipEnabled=" + mVoipEnabled +
                ", mAutoJoinVoipEnabled=" + mAutoJoinVoipEnabled +
                ", mAttendeeJoinVoipMutedEnabled=" + mAttendeeJoinVoipMutedEnabled +
                ", mUnmuteByAttendeeEnabled=" + mUnmuteByAttendeeEnabled +
                ", mUnmuteByHostEnabled=" + mUnmuteByHostEnabled +
                ", mUnmuteByPresenterEnabled=" + mUnmuteByPresenterEnabled +
                ", mVideoEnabled=" + mVideoEnabled +
                ", mActivateCameraByAttendeeEnabled=" + mActivateCameraByAttendeeEnabled +
                ", mRecordingEnabled=" + mRecordingEnabled +
                ", mAutoRecordingEnabled=" + mAutoRecordingEnabled +
                ", mInviteParticipantEnabled=" + mInviteParticipantEnabled +
                ", mSaveMeetFilesenabled=" + mSaveMeetFilesEnabled +
                ", mMeetIDEnabled=" + mMeetIDEnabled +
                ", mClipMeetScreenEnabled=" + mClipMeetScreenEnabled +
                ", mMinimizeViewEnabled=" + mMinimizeViewEnabled +
                ", mMeetBackgroundColor=" + mMeetBackgroundColor +
                '}';
    }
}
