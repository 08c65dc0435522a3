/*
 * Holds the process-wide feature configuration as one lazily created FeatureConfig. Its groups of
 * public boolean fields (UI, meet, sharing, domain, chat and plan) start at the defaults below and
 * are read by FeatureChecks and MeetTags. The groups are created with the instance and returned by
 * reference, so callers change settings by writing fields on the returned objects. A separate set
 * of temporary auto-start flags is null until setAutoFlags or setAutoFlagsFull creates it.
 * resetAutoFlags then clears it back to false without dropping it.
 */
package com.belrazo.binder.callback;

import org.apache.commons.lang3.builder.ToStringBuilder;
public class FeatureConfig {

    /**
     * Created on the first getInstance call and never replaced by code in this class.
     */
    private static FeatureConfig instance;

    /**
     * Left null until getPlanFlags first runs.
     */
    private PlanFlags planFlags;
    private ChatFlags chatFlags = new ChatFlags();
    private UiFlags uiFlags = new UiFlags();
    private MeetOptions meetOptions = new MeetOptions();
    private SharingFlags sharingFlags = new SharingFlags();
    private DomainFlags domainFlags = new DomainFlags();
    /**
     * Null until an auto-flags setter runs, so readers must handle null, as FeatureChecks does.
     */
    protected TemporaryFlags temporaryFlags;

    public FeatureConfig() {
    }

    public UiFlags getUiFlags() {
        return uiFlags;
    }

    public MeetOptions getMeetOptions() {
        return meetOptions;
    }

    public SharingFlags getSharingFlags() {
        return sharingFlags;
    }

    public DomainFlags getDomainFlags() {
        return domainFlags;
    }

    public ChatFlags getChatOptions() {
        return chatFlags;
    }

    protected TemporaryFlags getTemporaryFlags() {
        return this.temporaryFlags;
    }

    /**
     * Lazily creates the single instance on the first call. Later calls return the same object, so
     * every reader shares one set of flags.
     */
    public static FeatureConfig getInstance() {
        if (instance == null) {
            instance = new FeatureConfig();
        }
        return instance;
    }

    /**
     * Shortcut that passes false for autoShareFile and autoShareWhiteboard, so it also wipes any
     * earlier true values of those two.
     */
    public void setAutoFlags(boolean autoJoinaudio, boolean autoStartDesktopShare, boolean autoRecording) {
        this.setAutoFlagsFull(autoJoinaudio, autoStartDesktopShare, autoRecording, false, false);
    }

    public void setAutoFlagsFull(boolean autoJoinaudio, boolean autoStartDesktopShare, boolean autoRecording, boolean autoShareFile, boolean autoShareWhiteboard) {
        // Each call puts a fresh TemporaryFlags in place of the old one, so a reference taken
        // earlier keeps the old values.
        this.temporaryFlags = new TemporaryFlags();
        this.temporaryFlags.autoJoinAudio = autoJoinaudio;
        this.temporaryFlags.autoStartDesktopShare = autoStartDesktopShare;
        this.temporaryFlags.autoRecording = autoRecording;
        this.temporaryFlags.autoShareFile = autoShareFile;
        this.temporaryFlags.autoShareWhiteboard = autoShareWhiteboard;
    }

    public void resetAutoFlags() {
        // Before any setter has run there is nothing to reset and the flags stay null. Afterwards
        // the object is kept and each field is set to false, so checks see false rather than null.
        if (this.temporaryFlags != null) {
            this.temporaryFlags.autoJoinAudio = false;
            this.temporaryFlags.autoStartDesktopShare = false;
            this.temporaryFlags.autoRecording = false;
            this.temporaryFlags.autoShareFile = false;
            this.temporaryFlags.autoShareWhiteboard = false;
        }
    }

    public PlanFlags getPlanFlags() {
        // Created on demand, with planEnabled defaulting to true.
        if (planFlags == null) {
            planFlags = new PlanFlags();
        }
        return this.planFlags;
    }

    public static class PlanFlags {

        public boolean planEnabled = true;
    }

    /**
     * Inner non-static class, so each instance belongs to its FeatureConfig. Every public field
     * defaults to true and is read by the UI-level checks in FeatureChecks.
     */
    public class UiFlags {

        public boolean telephonyUi = true;
        public boolean voiceIpUi = true;
        public boolean videoUi = true;
        public boolean shareScreenUi = true;
        public boolean shareDocumentUi = true;
        public boolean recordingUi = true;
        public boolean chatUi = true;
        public boolean floatUi = true;
        public boolean fileImportUi = true;

        private boolean uiReserved = false;
        public boolean scheduleUi = true;

    }

    public class DomainFlags {

        public boolean brandingEnabled = true;
        private String domain = "service.example";
        public boolean chatEnabled = true;

    }

    /**
     * Per-session auto-start choices. Each defaults to false and is written only through
     * setAutoFlagsFull and resetAutoFlags in this class.
     */
    protected class TemporaryFlags {

        protected boolean autoJoinAudio = false;
        protected boolean autoStartDesktopShare = false;
        protected boolean autoRecording = false;
        protected boolean autoShareFile = false;
        protected boolean autoShareWhiteboard = false;

    }

    public class SharingFlags {

        public boolean sharingEnabled = true;
        public boolean sharingFileEnabled = true;
        public boolean sharingWhiteboardEnabled = true;
        public boolean sharingDocEnabled = true;
    }

    /**
     * A static nested class, unlike most groups here. Most options default to true. autoJoinVOIP,
     * autoStartVideo, attendeeJoinMeetMuted, both unmute-attendee options, chatDisabled,
     * participantPanelDisabled, hideMeetID and the private scheduleMeetEnabled default to false.
     */
    public static class MeetOptions {

        public boolean telephonyEnabled = true;
        public boolean voiceIPEnabled = true;
        public boolean videoEnabled = true;
        public boolean shareScreenEnabled = true;
        public boolean shareDocumentEnabled = true;
        public boolean meetRecordingEnabled = true;
        private boolean scheduleMeetEnabled = false;
        public boolean autoJoinVOIP = false;
        public boolean autoStartVideo = false;
        public boolean inviteParticipants = true;
        public boolean inviteForAttendee = true;
        public boolean inviteViaSMS = true;
        private boolean inviteViaEmail = true;
        public boolean meetLinkEnabled = true;
        public boolean enableAnnotateOfPartcipants = true;
        @Deprecated
        public boolean hasParticipantsList = true;
        public boolean attendeeJoinMeetMuted = false;
        public boolean hasUnmuteForAttendee = true;
        public boolean hasVideoForAttendee = true;
        public boolean unMuteAttendeeForHostEnabled = false;
        public boolean unMuteAttendeeForPresenter = false;
        public boolean supportMeetFloatMode = true;
        public boolean clipMeetScreenEnabled = true;
        public boolean saveMeetFileEnabled = true;
        public boolean chatDisabled = false;
        public boolean participantPanelDisabled = false;
        public boolean ringCallEnabled = true;
        public boolean hideMeetID = false;

        @Override
        public String toString() {
            // Lists each field by name in declaration order, including the two private ones, so a
            // logged value shows the complete option set.
            return new ToStringBuilder(this)
                .append("telephonyEnabled", telephonyEnabled)
                .append("voiceIPEnabled", voiceIPEnabled)
                .append("videoEnabled", videoEnabled)
                .append("shareScreenEnabled", shareScreenEnabled)
                .append("shareDocumentEnabled", shareDocumentEnabled)
                .append("meetRecordingEnabled", meetRecordingEnabled)
                .append("scheduleMeetEnabled", scheduleMeetEnabled)
                .append("autoJoinVOIP", autoJoinVOIP)
                .append("autoStartVideo", autoStartVideo)
                .append("inviteParticipants", inviteParticipants)
                .append("inviteForAttendee", inviteForAttendee)
                .append("inviteViaSMS", inviteViaSMS)
                .append("inviteViaEmail", inviteViaEmail)
                .append("meetLinkEnabled", meetLinkEnabled)
                .append("enableAnnotateOfPartcipants", enableAnnotateOfPartcipants)
                .append("hasParticipantsList", hasParticipantsList)
                .append("attendeeJoinMeetMuted", attendeeJoinMeetMuted)
                .append("hasUnmuteForAttendee", hasUnmuteForAttendee)
                .append("hasVideoForAttendee", hasVideoForAttendee)
                .append("unMuteAttendeeForHostEnabled", unMuteAttendeeForHostEnabled)
                .append("unMuteAttendeeForPresenter", unMuteAttendeeForPresenter)
                .append("supportMeetFloatMode", supportMeetFloatMode)
                .append("clipMeetScreenEnabled", clipMeetScreenEnabled)
                .append("saveMeetFileEnabled", saveMeetFileEnabled)
                .append("chatDisabled", chatDisabled)
                .append("participantPanelDisabled", participantPanelDisabled)
                .append("ringCallEnabled", ringCallEnabled)
                .append("hideMeetID", hideMeetID)

                .toString();
        }
    }

    public class ChatFlags {

        private boolean chatReserved = false;
        public boolean binderCreationFeedEnabled = true;
        public boolean chatEnabledB = true;
        public boolean chatEnabledC = true;
        public boolean chatDisabledD = false;
        public boolean chatEnabledE = true;
        public boolean chatEnabledF = true;

    }

}
