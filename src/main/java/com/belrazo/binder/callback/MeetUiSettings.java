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

    public static void setOnStartMeetListener(OnStartMeetListener listener) {
        onStartMeetListener = listener;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return onEndMeetListener;
    }

    public static void setOnEndMeetListener(OnEndMeetListener listener) {
        onEndMeetListener = listener;
    }

    public static PairCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    public static void setShareResourceCallback(PairCallback callback) {
        shareResourceCallback = callback;
    }

    public static View.OnClickListener getAddFileBtnClickedListener() {
        return addFileBtnClickedListener;
    }

    public static void setAddFileBtnClickedListener(View.OnClickListener listener) {
        addFileBtnClickedListener = listener;
    }

    public static View.OnClickListener getMoreButtonClickListener() {
        return moreButtonClickListener;
    }

    public static void setMoreButtonClickListener(View.OnClickListener listener) {
        moreButtonClickListener = listener;
    }

    public static View.OnClickListener getOnChatExpandButtonListener() {
        return onChatExpandButtonListener;
    }

    public static void setOnChatExpandButtonListener(View.OnClickListener listener) {
        onChatExpandButtonListener = listener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return onVideoStatusChangeListener;
    }

    public static void setOnVideoStatusChangeListener(OnVideoStatusChangeListener listener) {
        onVideoStatusChangeListener = listener;
    }

    public static OnVoipStatusChangeListener getOnVoipStatusChangeListener() {
        return onVoipStatusChangeListener;
    }

    public static void setOnVoipStatusChangeListener(OnVoipStatusChangeListener listener) {
        onVoipStatusChangeListener = listener;
    }

    public static UserProfileCallback getUserProfileCallback() {
        return userProfileCallback;
    }

    public static void setUserProfileCallback(UserProfileCallback callback) {
        userProfileCallback = callback;
    }

    public static ChatInviteCallback getInviteToChatCallback() {
        return inviteToChatCallback;
    }

    public static void setInviteToChatCallback(ChatInviteCallback callback) {
        inviteToChatCallback = callback;
    }

    public static MeetTabSelectedCallback getMeetTabSelectedCallback() {
        return meetTabSelectedCallback;
    }

    public static void setMeetTabSelectedCallback(MeetTabSelectedCallback callback) {
        meetTabSelectedCallback = callback;
    }

    public static OnLocationClickedCallback getOnLocationClickedCallback() {
        return onLocationClickedCallback;
    }

    public static void setOnLocationClickedCallback(OnLocationClickedCallback callback) {
        onLocationClickedCallback = callback;
    }

    public static OnEnterMeetFloatViewListener getOnEnterMeetFloatViewListener() {
        return onEnterMeetFloatViewListener;
    }

    public static void setOnEnterMeetFloatViewListener(OnEnterMeetFloatViewListener listener) {
        onEnterMeetFloatViewListener = listener;
    }

    public static VoidCallback getOnLeaveMeetFloatViewListener() {
        return onLeaveMeetFloatViewListener;
    }

    public static void setOnLeaveMeetFloatViewListener(VoidCallback callback) {
        onLeaveMeetFloatViewListener = callback;
    }

    public static OnMessageSendListener getOnMessageSendListener() {
        return onMessageSendListener;
    }

    public static void setOnMessageSendListener(OnMessageSendListener listener) {
        onMessageSendListener = listener;
    }

    public static UserAvatarLongClickCallback getUserAvatarLongClickCallback() {
        return userAvatarLongClickCallback;
    }

    public static void setUserAvatarLongClickCallback(UserAvatarLongClickCallback callback) {
        userAvatarLongClickCallback = callback;
    }

    public static MeetInviteCallback getMeetInviteCallback() {
        return meetInviteCallback;
    }

    public static void setMeetInviteCallback(MeetInviteCallback callback) {
        meetInviteCallback = callback;
    }

    public static MeetInviteCallback getReInviteToMeetCallback() {
        return reInviteToMeetCallback;
    }

    public static void setReInviteToMeetCallback(MeetInviteCallback callback) {
        reInviteToMeetCallback = callback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return onRequestMeetRecordingUrlCallback;
    }

    public static void setOnRequestMeetRecordingUrlCallback(OnRequestMeetRecordingUrlCallback callback) {
        onRequestMeetRecordingUrlCallback = callback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return onHeaderBarHeightChangedCallback;
    }

    public static void setOnHeaderBarHeightChangedCallback(OnHeaderBarHeightChangedCallback callback) {
        onHeaderBarHeightChangedCallback = callback;
    }

    public static OnBinderSettingsClickedCallback getOnBinderSettingsClickedCallback() {
        return onBinderSettingsClickedCallback;
    }

    public static void setOnBinderSettingsClickedCallback(OnBinderSettingsClickedCallback callback) {
        onBinderSettingsClickedCallback = callback;
    }

    public static boolean isForceTablet() {
        return forceTablet;
    }

    public static void setForceTablet(boolean force) {
        forceTablet = force;
    }

    public static boolean isClipForceInvisible() {
        return clipForceInvisible;
    }

    public static void setClipForceInvisible(boolean invisible) {
        clipForceInvisible = invisible;
    }

    public static boolean isYourPlanForceInvisible() {
        return yourPlanForceInvisible;
    }

    public static boolean isAppReviewForceInvisible() {
        return appReviewForceInvisible;
    }

    public static void setAppReviewForceInvisible(boolean invisible) {
        appReviewForceInvisible = invisible;
    }

    public static boolean isAppVersionForceInvisible() {
        return appVersionForceInvisible;
    }

    public static void setAppVersionForceInvisible(boolean invisible) {
        appVersionForceInvisible = invisible;
    }

    public static boolean isCopyrightForceInvisible() {
        return copyrightForceInvisible;
    }

    public static void setCopyrightForceInvisible(boolean invisible) {
        copyrightForceInvisible = invisible;
    }
}
