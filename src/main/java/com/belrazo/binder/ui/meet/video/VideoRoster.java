package com.belrazo.binder.ui.meet.video;

import com.belrazo.binder.model.entity.Roster;
import com.belrazo.meetsdk.VideoStream;

/**
 * Represents a participant that has video streams.
 *
 */
public class VideoRoster {


    /**
     * The video dimension of the stream.
     */
    private VideoStream.Resolution videoDimension;

    /**
     * The stream video start.
     */
    private boolean started;

    /**
     * The name.
     */
    private String rosterName;

    private boolean audioOn;

    private boolean presenter;

    /**
     * The stream video block status.
     */
    private boolean blocked;

    private boolean myself;

    /**
     * The ID.
     */
    private String rosterId;

    /**
     * The State active.
     */
    private boolean active;

    /**
     * Instantiates a new video roster.
     *
     * @param sessionRoster Session roster
     */
    public VideoRoster(Roster sessionRoster) {
        // Snapshot of the session roster. active and blocked start false and videoDimension null
        // until their setters are called.
        this.started = sessionRoster.isBroadcasting();
        this.rosterName = sessionRoster.getDisplayName();
        this.audioOn = sessionRoster.isAudioOn(); 
        this.presenter = sessionRoster.isPresenter();
        this.myself =  sessionRoster.isMyself();
        this.rosterId = sessionRoster.getUserId();
    }

    /**
     * Matches when this roster's id ends with the other roster's id, so the test is not symmetric.
     * It is false for a null roster or when either id is null.
     */
    public boolean matchesRoster(VideoRoster roster) {
        boolean bMatched = false;
        if(roster != null) {
            String id1 = getRosterId();
            String id2 = roster.getRosterId();
            if(id1 != null && id2 != null) {
                bMatched = id1.endsWith(id2);
            }
        }
        return bMatched;
    }

    /**
     * Refreshes only audio and presenter. Name, myself, id and started keep the values they were
     * given at construction.
     */
    public void updateStatus(Roster sessionRoster) {
        this.audioOn = sessionRoster.isAudioOn();
        this.presenter = sessionRoster.isPresenter();
    }

    /**
     * Copies every field except videoDimension, which keeps its current value.
     */
    public void copyFrom(VideoRoster roster) {
        this.started = roster.isStarted();
        this.rosterName = roster.getName();
        this.audioOn = roster.isAudioOn();
        this.presenter = roster.isPresenter();
        this.myself = roster.isMyself();
        this.rosterId = roster.getRosterId();

        this.active = roster.isActive();
        this.blocked = roster.isBlocked();
    }

    /**
     * Gets the ID.
     *
     * @return the ID
     */
    public String getRosterId() {
        return rosterId;
    }

    /**
     * Gets the name.
     *
     * @return the name
     */
    public String getName() {
        return rosterName;
    }

    /**
     * Gets the checks if is video on.
     *
     * @return the checks if is video on
     */
    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean isStarted) {
        started = isStarted;
    }

    public boolean isMyself() {
        return myself;
    }

    public void setActive(boolean isActive) {
        active = isActive;
    }

    public boolean isActive() {
        return active;
    }

    public void setBlocked(boolean isBlocked) {
        blocked = isBlocked;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isPresenter() {
        return presenter;
    }

    public boolean isAudioOn() {
        return audioOn;
    }

    public void setVideoDimension(VideoStream.Resolution videoDimension) {
        this.videoDimension = videoDimension;
    }

    /**
     * Gets the video dimension.
     *
     * @return the video dimension
     */
    public VideoStream.Resolution getVideoDimension() {
        return videoDimension;
    }

    @Override
    public String toString() {
        return getName() + ":" + getRosterId() + " videoStart=" + isStarted() + " isBlocked=" + blocked + " isPresenter=" + isPresenter();

    }
}
