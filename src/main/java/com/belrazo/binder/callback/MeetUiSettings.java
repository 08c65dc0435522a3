package com.belrazo.binder.callback;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;

/**
 * The hooks an embedding application (through MXChatCustomizer) or a screen of this app sets to
 * take over parts of the chat and meet screens. Every hook is null and every switch off until set,
 * and then the screens do their own work.
 */
public class MeetUiSettings {

    private static BundleCallback openChatEventListener;
    private static MeetEventListener userActionExceededCallback;
    private static ResourceUpload resourceUploader;

    private static OnStartMeetListener onStartMeetListener;
    private static OnEndMeetListener onEndMeetListener;
    private static PairCallback shareResourceCallback;
    private static View.OnClickListener addFileBtnClickedListener;
    private static View.OnClickListener moreButtonClickListener;
    private static View.OnClickListener onChatExpandButtonListener;
    private static OnVideoStatusChangeListener onVideoStatusChangeListener;
    private static OnVoipStatusChangeListener onVoipStatusChangeListener;
    private static UserProfileCallback userProfileCallback;
    private static ChatInviteCallback inviteToChatCallback;
    private static MeetTabSelectedCallback meetTabSelectedCallback;
    private static OnLocationClickedCallback onLocationClickedCallback;
    private static OnEnterMeetFloatViewListener onEnterMeetFloatViewListener;
    private static VoidCallback onLeaveMeetFloatViewListener;
    private static OnMessageSendListener onMessageSendListener;
    private static UserAvatarLongClickCallback userAvatarLongClickCallback;
    private static MeetInviteCallback meetInviteCallback;
    private static MeetInviteCallback reInviteToMeetCallback;
    private static OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;
    private static OnHeaderBarHeightChangedCallback onHeaderBarHeightChangedCallback;
    private static OnBinderSettingsClickedCallback onBinderSettingsClickedCallback;

    private static boolean forceTablet;
    private static boolean clipForceInvisible;
    private static boolean yourPlanForceInvisible;
    private static boolean appReviewForceInvisible;
    private static boolean appVersionForceInvisible;
    private static boolean copyrightForceInvisible;

    protected MeetUiSettings() {
    }

    public interface OnStartMeetListener {
        void onMeetStarted(String meetId, String meetUrl);

        void onMeetStartFailed(int errorCode, String message);
    }

    public interface OnEndMeetListener {
        void onMeetEnded(String meetId);

        void onMeetEndFailed(int errorCode, String message);
    }

    public interface OnVideoStatusChangeListener {
        void onVideoJoined();

        void onVideoLeft();
    }

    public interface OnVoipStatusChangeListener {
        void onVoipStarted();

        void onVoipStopped();
    }

    public interface MeetTabSelectedCallback {
        void onMeetTabSelected(String binderId, Fragment fragment);

        void onMeetTabChanged(String binderId);
    }

    public interface OnLocationClickedCallback {
        void onLocationClicked(String binderId, Bundle extras);
    }

    public interface OnEnterMeetFloatViewListener {
        void onEnter();
    }

    /**
     * Returns the text to send in place of the one typed.
     */
    public interface OnMessageSendListener {
        String onMessageSend(String text);
    }

    public interface UserAvatarLongClickCallback {
        void onLongClick(String uniqueId, Bundle extras);
    }

    public interface MeetInviteCallback {
        void onInvite(String meetId, String meetUrl, Bundle extras);
    }

    public interface OnRequestMeetRecordingUrlCallback {
        void onRequest(String recordingUrl);
    }

    public interface OnHeaderBarHeightChangedCallback {
        void onHeightChanged(int top, int screenY);
    }

    public interface OnBinderSettingsClickedCallback {
        void onBinderSettingsClicked(String binderId);
    }

    /**
     * The binder, and the folder in it, that files the embedding application imports go to.
     */
    public static class ResourceUpload {
        private final Binder2 binder;
        private final Folder2 folder;

        ResourceUpload(Binder2 binder, Folder2 folder) {
            this.binder = binder;
            this.folder = folder;
        }

        public Binder2 getBinder() {
            return binder;
        }

        public Folder2 getFolder() {
            return folder;
        }
    }

    public static BundleCallback getOpenChatEventListener() {
        return openChatEventListener;
    }

    public static void setOpenChatEventListener(BundleCallback listener) {
        openChatEventListener = listener;
    }

    public static MeetEventListener getUserActionExceededCallback() {
        return userActionExceededCallback;
    }

    public static void setUserActionExceededCallback(MeetEventListener callback) {
        userActionExceededCallback = callback;
    }

    public static void setResourceUploader(Binder2 binder, Folder2 folder) {
        resourceUploader = new ResourceUpload(binder, folder);
    }

    public static ResourceUpload getResourceUploader() {
        return resourceUploader;
    }

    /**
     * The meet options and flags the embedding application customizes.
     */
    public static FeatureConfig getCustomizeUIConfig() {
        return FeatureConfig.getInstance();
    }

    public static OnStartMeetListener getOnStartMeetListener() {
        return onStartMeetListener;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return onEndMeetListener;
    }

    public static PairCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    public static View.OnClickListener getAddFileBtnClickedListener() {
        return addFileBtnClickedListener;
    }

    public static View.OnClickListener getMoreButtonClickListener() {
        return moreButtonClickListener;
    }

    public static View.OnClickListener getOnChatExpandButtonListener() {
        return onChatExpandButtonListener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return onVideoStatusChangeListener;
    }

    public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
        return onVoipStatusChangeListener;
    }

    public static UserProfileCallback getUserProfileCallback() {
        return userProfileCallback;
    }

    public static ChatInviteCallback getInviteToChatCallback() {
        return inviteToChatCallback;
    }

    public static MeetTabSelectedCallback getMeetTabSelectedCallback() {
        return meetTabSelectedCallback;
    }

    public static OnLocationClickedCallback getOnLocationClickedCallback() {
        return onLocationClickedCallback;
    }

    public static OnEnterMeetFloatViewListener getOnEnterMeetFloatViewListener() {
        return onEnterMeetFloatViewListener;
    }

    public static VoidCallback getOnLeaveMeetFloatViewListener() {
        return onLeaveMeetFloatViewListener;
    }

    public static OnMessageSendListener getOnMessageSendListener() {
        return onMessageSendListener;
    }

    public static UserAvatarLongClickCallback getUserAvatarLongClickCallback() {
        return userAvatarLongClickCallback;
    }

    public static MeetInviteCallback getMeetInviteCallback() {
        return meetInviteCallback;
    }

    public static MeetInviteCallback getReInviteToMeetCallback() {
        return reInviteToMeetCallback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return onRequestMeetRecordingUrlCallback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return onHeaderBarHeightChangedCallback;
    }

    public static OnBinderSettingsClickedCallback getOnBinderSettingsClickedCallback() {
        return onBinderSettingsClickedCallback;
    }

    public static boolean isForceTablet() {
        return forceTablet;
    }

    public static boolean isClipForceInvisible() {
        return clipForceInvisible;
    }

    public static boolean isYourPlanForceInvisible() {
        return yourPlanForceInvisible;
    }

    public static boolean isAppReviewForceInvisible() {
        return appReviewForceInvisible;
    }

    public static boolean isAppVersionForceInvisible() {
        return appVersionForceInvisible;
    }

    public static boolean isCopyrightForceInvisible() {
        return copyrightForceInvisible;
    }
}
