/*
 * Supplies the per-meet tag flags that FeatureChecks ANDs into its meet checks, through one lazily
 * created shared instance. Outside a meet, getMeetTags rebuilds the flags from FeatureConfig's
 * MeetOptions on every call. While a meet is in progress, it reads MeetManager's tags once, caches
 * them, and keeps returning that cached object. The cache lasts until clearMeetTags drops the
 * shared instance, so the next getInstance starts empty.
 */
package com.belrazo.binder.callback;

import com.belrazo.binder.ui.meet.MeetManager;

public class MeetTags {

    private static MeetTags instance;

    public MeetTags() {

    }

    /**
     * Cache for the in-meet tags; null until the first read during a meet.
     */
    private MeetTagFlags meetTags;

    public MeetTagFlags buildMeetTags() {
        MeetTagFlags meetTags = new MeetTagFlags();
        // The telephony tag is on when either telephony or VoIP is enabled; for example, telephony
        // false with VoIP true gives true.
        meetTags.telephonyTag = FeatureConfig.getInstance().getMeetOptions().telephonyEnabled
            || FeatureConfig.getInstance().getMeetOptions().voiceIPEnabled;
        meetTags.videoTag = FeatureConfig.getInstance().getMeetOptions().videoEnabled;
        meetTags.sharingTag = FeatureConfig.getInstance().getMeetOptions().shareScreenEnabled;
        meetTags.shareFileTag = FeatureConfig.getInstance().getMeetOptions().shareDocumentEnabled;
        meetTags.inviteTag = FeatureConfig.getInstance().getMeetOptions().inviteParticipants;
        meetTags.attendeeInviteTag = FeatureConfig.getInstance().getMeetOptions().inviteForAttendee;
        meetTags.attendeeAnnotateTag = FeatureConfig.getInstance().getMeetOptions().enableAnnotateOfPartcipants;
        meetTags.participantTag = FeatureConfig.getInstance().getMeetOptions().participantPanelDisabled;
        meetTags.autoJoinAudioTag = FeatureConfig.getInstance().getMeetOptions().autoJoinVOIP;
        meetTags.attendeeAudioUnmuteTag = FeatureConfig.getInstance().getMeetOptions().hasUnmuteForAttendee;
        meetTags.attendeeMuteOnEntryTag = FeatureConfig.getInstance().getMeetOptions().attendeeJoinMeetMuted;
        meetTags.attendeeVideoTag = FeatureConfig.getInstance().getMeetOptions().hasVideoForAttendee;
        meetTags.hostUnmuteAllTag = FeatureConfig.getInstance().getMeetOptions().unMuteAttendeeForHostEnabled;
        meetTags.presenterUnmuteAllTag = FeatureConfig.getInstance().getMeetOptions().unMuteAttendeeForPresenter;
        return meetTags;
    }

    public MeetTagFlags getMeetTags() {
        if (!MeetManager.getInstance().isMeetInProgress()) {
            return buildMeetTags();
        }

        // Filled once, so later tag changes during the same meet are not seen until clearMeetTags
        // is called and a new instance is fetched.
        if (meetTags == null) {
            meetTags = new MeetTagFlags();
            // The ..._WITHOUT_... tags go through isTagEnabled, so each flag turns false only when
            // its tag reads "1".
            meetTags.telephonyTag = isTagEnabled("MEET_WITHOUT_AUDIO");
            meetTags.videoTag = isTagEnabled("MEET_WITHOUT_VIDEO");
            meetTags.sharingTag = isTagEnabled("MEET_WITHOUT_SHARING");
            meetTags.shareFileTag = isTagEnabled("MEET_WITHOUT_SHARE_FILE");
            meetTags.inviteTag = isTagEnabled("MEET_WITHOUT_INVITE");
            meetTags.attendeeAnnotateTag = isTagEnabled("MEET_ATTENDEE_WITHOUT_ANNOTATE");
            meetTags.attendeeInviteTag = isTagEnabled("MEET_ATTENDEE_WITHOUT_INVITE");
            // The default-"1" form inverts that mapping: the flag is true only when the tag reads
            // "1". For example, MEET_AUTO_JOIN_AUDIO of "1" turns auto-join on.
            meetTags.participantTag = isTagEnabledWithDefault("MEET_WITHOUT_PARTICIPANT", "1");
            meetTags.autoJoinAudioTag = isTagEnabledWithDefault("MEET_AUTO_JOIN_AUDIO", "1");
            meetTags.attendeeAudioUnmuteTag = isTagEnabled("MEET_ATTENDEE_AUDIO_WITHOUT_UNMUTE");
            meetTags.attendeeMuteOnEntryTag = isTagEnabledWithDefault("MEET_ATTENDEE_AUDIO_MUTEONENTRY", "1");
            meetTags.attendeeVideoTag = isTagEnabled("MEET_ATTENDEE_WITHOUT_VIDEO");
            meetTags.hostUnmuteAllTag = isTagEnabledWithDefault("MEET_HOST_ENABLE_UNMUTE_ALL", "1");
            meetTags.presenterUnmuteAllTag = isTagEnabledWithDefault("MEET_PRESENTER_ENABLE_UNMUTE_ALL", "1");
        }
        return meetTags;
    }

    public void clearMeetTags() {
        // Drops the shared instance, not this object's cache. Callers holding this object keep its
        // cached tags and must call getInstance to see rebuilt ones.
        instance = null;
    }

    public static MeetTags getInstance() {
        if (instance == null) {
            instance = new MeetTags();
        }
        return instance;
    }

    public boolean isTagEnabled(String tag) {
        return isTagEnabledWithDefault(tag, "0");
    }

    public boolean isTagEnabledWithDefault(String tag, String defaultValue) {
        // With the "0" passed by isTagEnabled, a tag value of "1" gives false and anything else
        // gives true. With "1" as the argument the mapping flips, so only "1" gives true.
        boolean defaultReturn = defaultValue == "0" ? false : true;
        // MeetManager is asked with "0" as its second argument, and only the exact string "1" is
        // treated as set.
        String value = MeetManager.getInstance().getMeetTag(tag, "0");
        return "1".equals(value) ? defaultReturn : !defaultReturn;
    }

    /**
     * The defaults here are overwritten in practice, because both builders in this class assign
     * every field.
     */
    public class MeetTagFlags {

        public boolean telephonyTag = true;
        public boolean videoTag = true;
        public boolean sharingTag = true;
        public boolean shareFileTag = true;
        public boolean inviteTag = true;
        public boolean attendeeInviteTag = true;
        public boolean attendeeAnnotateTag = true;
        public boolean participantTag = false;
        public boolean autoJoinAudioTag = false;
        public boolean attendeeMuteOnEntryTag = false;
        public boolean attendeeAudioUnmuteTag = true;
        public boolean attendeeVideoTag = true;
        public boolean hostUnmuteAllTag = false;
        public boolean presenterUnmuteAllTag = false;
    }

}
