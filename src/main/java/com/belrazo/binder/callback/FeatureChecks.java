/*
 * Answers yes-or-no questions about which client and meet features may be shown or used. Each
 * method is a stateless AND of separate gates. The upper group combines a bit of FeatureFlags'
 * add-page option mask with a FeatureConfig UiFlags field. The meet group combines FeatureFlags,
 * the current MeetTags, UsageLimits (plus a server-side limit while a meet is in progress) and
 * FeatureConfig MeetOptions. The lower group reads domain and sharing flags and the chat client's
 * session config. Several checks call others first, so a gate that turns one feature off also
 * turns off the features built on it. Nothing is cached, so every call rereads the singletons.
 */
package com.belrazo.binder.callback;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.common.PreferenceUtils;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.chat.model.ChatSessionConfig;

/**
 * Feature checks for the client.
 *
 */
public class FeatureChecks {

    /**
     * Both the mask bit 0x8 from getAddPageOptionMask() and the local telephonyUi flag must be
     * set; either one alone is not enough.
     */
    public static boolean isTelephonyAllowed() {
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 8) != 0
            && FeatureConfig.getInstance().getUiFlags().telephonyUi;
    }

    public static boolean isVoiceIpAllowed() {
        // Needs mask bit 0x1 plus UiFlags.voiceIpUi. For example, a mask of 0x9 passes this test
        // and the 0x8 telephony test, but fails the 0x2 and 0x4 tests below.
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 1) != 0
            && FeatureConfig.getInstance().getUiFlags().voiceIpUi;
    }

    public static boolean isVideoAllowed() {
        // enabledFromFE is a constant true, so only UiFlags.chatUi decides and no mask bit is
        // consulted.
        boolean enabledFromFE = true;
        return enabledFromFE
            && FeatureConfig.getInstance().getUiFlags().chatUi;
    }

    public static boolean isShareScreenAllowed() {
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 2) != 0
            && FeatureConfig.getInstance().getUiFlags().videoUi;
    }

    public static boolean isShareDocumentAllowed() {
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 4) != 0
            && FeatureConfig.getInstance().getUiFlags().shareScreenUi;
    }

    public static boolean isMeetRecordingAllowed() {
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 0x2000) != 0
            && FeatureConfig.getInstance().getUiFlags().shareDocumentUi;
    }

    public static boolean isMeetFileImportAllowed() {
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 0x20) != 0
            && FeatureConfig.getInstance().getUiFlags().recordingUi;
    }

    public static boolean isFileImportFromLocationAllowed() {
        // Has three gates: mask bit 0x4000, UiFlags.fileImportUi, and the
        // file_import_entry_location boolean resource read through the FeatureFlags class in
        // ui.feature2.
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 0x4000) != 0 && FeatureConfig.getInstance()
            .getUiFlags().fileImportUi && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_location);
    }

    public static boolean isFileImportFromDesktopAllowed() {
        // No UiFlags field is checked here: mask bit 0x10 and the file_import_entry_desktop
        // resource flag alone decide.
        return (FeatureFlags.getInstance().getAddPageOptionMask() & 0x10) != 0
            && com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.file_import_entry_desktop);
    }

    public static boolean isAutoStartVideoAllowed() {
        // As in isVideoAllowed, the constant leaves UiFlags.floatUi as the only gate.
        boolean enabledFromFE = true;
        return enabledFromFE
            && FeatureConfig.getInstance().getUiFlags().floatUi;
    }

    public static boolean isAudioBridgeAllowed() {
        // Gated by FeatureFlags.isAddFileVisible rather than a mask bit. isDesktopShareAllowed
        // also depends on this result.
        return FeatureFlags.getInstance().isAddFileVisible()
            && FeatureConfig.getInstance().getUiFlags().scheduleUi;
    }

    // *********************Meet Features***********************************
    public static boolean isTelephonyEnabledForMeet() {
        // Stays false when the disable_telephony resource flag is on, and in that case every other
        // lookup is skipped.
        boolean telephonyEnabled = false;
        if (!com.belrazo.binder.ui.feature2.FeatureFlags.getInstance().isEnabled(R.bool.disable_telephony)) {
            boolean disabledFromFE = FeatureFlags.getInstance().isMeetTelephonyEnabled();
            boolean disabledFromCA = MeetTags.getInstance().getMeetTags().telephonyTag;
            boolean disabledFromBizPkg = UsageLimits.isMeetTelephonyAllowed();
            // The server-side telephony limit is added only while a meet is in progress; before
            // that, only the local UsageLimits check applies.
            if (MeetManager.isMeetInProgress()) {
                disabledFromBizPkg = disabledFromBizPkg && UsageLimits.isMeetTelephonyAllowedFromServer();
            }

            // All four must hold: the FeatureFlags telephony flag, the meet's telephonyTag, the
            // usage limit and MeetOptions.telephonyEnabled.
            telephonyEnabled = disabledFromFE && disabledFromCA
                && disabledFromBizPkg && FeatureConfig.getInstance().getMeetOptions().telephonyEnabled;
        }
        return telephonyEnabled;
    }

    public static boolean isParticipantControlAllowed() {
        // Needs both the meet-audio visibility flag and the meet-audio allowance flag. It shares
        // telephonyTag with isTelephonyEnabledForMeet, so a tag that clears it disables both
        // checks.
        boolean disabledFromFE = FeatureFlags.getInstance().isMeetAudioVisible() && FeatureFlags.getInstance().isMeetAudioAllowed();
        boolean disabledFromCA = MeetTags.getInstance().getMeetTags().telephonyTag;
        boolean disabledFromBizPkg = UsageLimits.isMeetVoipAllowed();
        // Same pattern as telephony: the VoIP server limit joins in only during a meet.
        if (MeetManager.isMeetInProgress()) {
            disabledFromBizPkg = disabledFromBizPkg && UsageLimits.isMeetVoipAllowedFromServer();
        }
        return disabledFromFE && disabledFromCA && disabledFromBizPkg && FeatureConfig.getInstance().getMeetOptions().voiceIPEnabled;
    }

    public static boolean isChatAllowed() {
        boolean enabledFromFE = FeatureFlags.getInstance().isMeetVideoVisible();
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().videoTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().videoEnabled;
    }

    public static boolean isMeetFloatAllowed() {
        boolean enabledFromFE = FeatureFlags.getInstance().isMeetShareScreenVisible();
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().sharingTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().shareScreenEnabled;
    }

    public static boolean isDesktopShareAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().shareFileTag;
        // Besides the shareFileTag and MeetOptions.shareDocumentEnabled, this also requires the
        // UI-level isAudioBridgeAllowed.
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().shareDocumentEnabled && isAudioBridgeAllowed();
    }

    public static boolean isMeetFeatureAllowed() {
        boolean disabledFromFE = true;
        // disabledFromFE is a constant true. The result rests on the local recording limit, the
        // server recording limit during a meet, and MeetOptions.meetRecordingEnabled.
        boolean disabledFromBizPkg = UsageLimits.isMeetRecordingAllowed();
        if (MeetManager.isMeetInProgress()) {
            disabledFromBizPkg = disabledFromBizPkg && UsageLimits.isMeetRecordingAllowedFromServer();
        }
        return disabledFromFE && disabledFromBizPkg && FeatureConfig.getInstance().getMeetOptions().meetRecordingEnabled;
    }

    public static boolean isTapToSwitchAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().inviteTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().inviteParticipants;
    }

    public static boolean isMeetRecordingHandled() {
        boolean enabledFromFE = true;
        // Builds on isTapToSwitchAllowed, so turning off inviteParticipants or inviteTag turns
        // this off too.
        boolean enabledFromCA = isTapToSwitchAllowed() && MeetTags.getInstance().getMeetTags().attendeeInviteTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().inviteForAttendee;
    }

    public static boolean isMeetFloatModeAllowed() {
        // Returns early when participant control is off, so the auto-join sources below never
        // matter in that case.
        if (!isParticipantControlAllowed()) {
            return false;
        }

        boolean enabledFromFE = !FeatureFlags.getInstance().isAutoJoinMeetAudioDisabled();
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().autoJoinAudioTag;
        // Reads the local preference join_audio_auto, which is false when unset.
        boolean enabledFromAutoFlag = PreferenceUtils.getBoolean("join_audio_auto", false);
        FeatureConfig.TemporaryFlags tempFlags = getTemporaryFlags();
        // Temporary flags stay null until FeatureConfig.setAutoFlags or setAutoFlagsFull runs;
        // null counts as not auto-joining.
        boolean autoJoinAudio = false;
        if (tempFlags != null) {
            autoJoinAudio = tempFlags.autoJoinAudio;
        }
        // Any one of the three auto-join sources is enough, but the FeatureFlags gate and the
        // meet-tag gate are both required. Outside a meet, autoJoinAudioTag is copied from
        // MeetOptions.autoJoinVOIP. With autoJoinVOIP at its default false, the result is
        // therefore false even if the temporary autoJoinAudio is true.
        return enabledFromFE && (FeatureConfig.getInstance().getMeetOptions().autoJoinVOIP || autoJoinAudio || enabledFromAutoFlag) && enabledFromCA;
    }

    public static boolean isClipScreenAllowed() {
        if (!isChatAllowed()) {
            return false;
        }
        // Once the isChatAllowed check passes, MeetOptions.autoStartVideo (default false) alone
        // decides.
        return FeatureConfig.getInstance().getMeetOptions().autoStartVideo;
    }

    public static boolean isSaveMeetFileAllowed() {
        // Requires isMeetFloatAllowed and then the temporary autoStartDesktopShare flag. With no
        // temporary flags the answer is false.
        if (!isMeetFloatAllowed()) {
            return false;
        }
        boolean enabledFromFE = true;
        boolean autoStartDS = false;
        FeatureConfig.TemporaryFlags tempFlags = getTemporaryFlags();
        if (tempFlags != null) {
            autoStartDS = tempFlags.autoStartDesktopShare;
        }

        return enabledFromFE && autoStartDS;
    }

    public static boolean isMeetChatEnabled() {
        FeatureConfig.TemporaryFlags tempFlags = getTemporaryFlags();
        // False when temporary flags were never set. setAutoFlags also writes autoShareFile as
        // false, so only setAutoFlagsFull can make this true.
        return tempFlags != null ? tempFlags.autoShareFile : false;
    }

    public static boolean isMeetParticipantPanelEnabled() {
        FeatureConfig.TemporaryFlags tempFlags = getTemporaryFlags();
        // Reads autoShareWhiteboard in the same null-guarded way.
        return tempFlags != null ? tempFlags.autoShareWhiteboard : false;
    }

    public static boolean isStartWithRecordingEnabled() {
        if (!isMeetFeatureAllowed()) {
            return false;
        }

        boolean disabledFromFE = true;
        // Beyond the recording gates, this needs MeetTags.isTagEnabled for START_WITH_RECORDING,
        // which reads that tag through MeetManager.
        boolean ENABLED_FROM_MONGO = MeetTags.getInstance().isTagEnabled("START_WITH_RECORDING");
        return disabledFromFE && ENABLED_FROM_MONGO;
    }

    public static boolean isMeetTrackingAllowed() {
        boolean isMeetMobileEnabled = true;
        // Chains isTapToSwitchAllowed, isMeetLinkAllowed and MeetOptions.inviteViaSMS;
        // isMeetMobileEnabled is a constant true.
        return isTapToSwitchAllowed()
            && isMeetMobileEnabled && isMeetLinkAllowed()
            && FeatureConfig.getInstance().getMeetOptions().inviteViaSMS;
    }

    public static boolean isMeetLinkAllowed() {
        boolean disabledFromBizPkg = true;
        return disabledFromBizPkg && FeatureConfig.getInstance().getMeetOptions().meetLinkEnabled;
    }

    public static boolean isMeetIdHidden() {
        // Returns the negation of hideMeetID, so with hideMeetID at its default false this returns
        // true.
        return !FeatureConfig.getInstance().getMeetOptions().hideMeetID;
    }

    public static boolean isMeetAnnotateAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().attendeeAnnotateTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().enableAnnotateOfPartcipants;
    }

    public static boolean isInviteViaSmsAllowed() {
        boolean enabledFromFE = true;
        // Both terms are negated, so true needs participantTag false and participantPanelDisabled
        // false. Outside a meet, participantTag is copied from participantPanelDisabled, so the
        // two agree.
        boolean enabledFromCA = !MeetTags.getInstance().getMeetTags().participantTag;
        return enabledFromFE && enabledFromCA && !FeatureConfig.getInstance().getMeetOptions().participantPanelDisabled;
    }

    public static boolean isMeetChatDisabled() {
        // Returns the negation of MeetOptions.chatDisabled, which gives true with the default
        // false.
        return !FeatureConfig.getInstance().getMeetOptions().chatDisabled;
    }
    // *************************Meet Features*******************************

    // ****************************Domain Feature***************************
    public static boolean isFileCollectionAllowed() {
        boolean enabledFromFE = true;
        return enabledFromFE && FeatureConfig.getInstance().getSharingFlags().sharingDocEnabled;
    }

    public static boolean isFileShareSpaceAllowed() {
        // Requires both FeatureFlags.isBinderEmailVisible and DomainFlags.brandingEnabled.
        boolean enabledFromFE = FeatureFlags.getInstance().isBinderEmailVisible();
        return enabledFromFE && FeatureConfig.getInstance().getDomainFlags().brandingEnabled;
    }

    public static boolean isDuplicateChatAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromServer = true;
        ChatClientImpl client = ChatClientImpl.getInstance();
        // With no chat session config yet, the server side counts as enabled and only
        // DomainFlags.chatEnabled decides.
        if (client.getChatSessionConfig() != null) {
            enabledFromServer = client.getChatSessionConfig().isDuplicateChatEnabled();
        }
        return enabledFromFE && enabledFromServer && FeatureConfig.getInstance().getDomainFlags().chatEnabled;
    }

    public static boolean isMeetCollaborationAllowed() {
        return FeatureFlags.getInstance().isPresenceIndicatorVisible();
    }

    public static boolean isParticipantsListAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().attendeeAudioUnmuteTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().hasUnmuteForAttendee;
    }

    public static boolean isAttendeeMuteAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().attendeeMuteOnEntryTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().attendeeJoinMeetMuted;
    }

    public static boolean isAttendeeVideoAllowed() {
        // Builds on isChatAllowed, then adds attendeeVideoTag and MeetOptions.hasVideoForAttendee.
        boolean enabledFromFE = FeatureChecks.isChatAllowed();
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().attendeeVideoTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().hasVideoForAttendee;
    }

    public static boolean isUnmuteForPresenterAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().presenterUnmuteAllTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().unMuteAttendeeForPresenter;
    }

    public static boolean isVideoForAttendeeAllowed() {
        boolean enabledFromFE = true;
        boolean enabledFromCA = MeetTags.getInstance().getMeetTags().hostUnmuteAllTag;
        return enabledFromFE && enabledFromCA && FeatureConfig.getInstance().getMeetOptions().unMuteAttendeeForHostEnabled;
    }

    public static boolean isMeetParticipantPanelAllowed() {
        // Single gate on MeetOptions.clipMeetScreenEnabled, with no tag, usage limit or
        // FeatureFlags term.
        return FeatureConfig.getInstance().getMeetOptions().clipMeetScreenEnabled;
    }

    public static boolean isMeetRingCallAllowed() {
        return FeatureConfig.getInstance().getMeetOptions().saveMeetFileEnabled;
    }

    /**
     * Uses same-package access to FeatureConfig's protected getter. The result is null until an
     * auto-flags setter has run, so every caller here checks for null.
     */
    private static FeatureConfig.TemporaryFlags getTemporaryFlags() {
        return FeatureConfig.getInstance().getTemporaryFlags();
    }

    // *************************Domain Feature******************************
    /**
     * Checks whether importing from another chat is allowed.
     */
    public static boolean isImportFromOtherChatAllowed() {
        // Works like isDuplicateChatAllowed: a null session config counts as allowed. The
        // FeatureFlags copy/move permission is required in every case.
        boolean copyMoveToOtherBinderAllowed = FeatureFlags.getInstance().isCopyMoveToOtherBinderAllowed();
        boolean enabled = true;
        ChatClientImpl client = ChatClientImpl.getInstance();
        ChatSessionConfig config = client.getChatSessionConfig();
        if (config != null) {
            enabled = config.isImportFromOtherChatEnabled();
        }
        return copyMoveToOtherBinderAllowed && enabled;
    }
}
