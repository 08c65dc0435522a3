/*
 * Callbacks through which meet state reaches the screen. They cover ending or leaving, title and
 * roster changes, host and presenter changes, and video, screen and file sharing. They also cover
 * annotation menus, recording, invites, chat unread counts and audio. It extends BaseView and
 * Stopwatch.TimeListener, so an implementation also takes timer updates. MeetView in this package
 * is a Presenter over this type: it lists the calls the screen makes into the meet, and these
 * methods carry the results back.
 */
package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.util.Stopwatch;
import com.belrazo.meetsdk.MeetSdk;

public interface MeetCallback extends BaseView, Stopwatch.TimeListener
{
    void onMeetEnded();

    void onPreviewNotAvailable();

    void onMeetLeft();

    void onTitleChanged(String title);

    void onMyRosterUpdated(Roster info);

    /**
     * isHost tells the implementation whether the leave control is shown to the host.
     */
    void setLeaveButton(boolean isHost);

    void onTabChanged(int id);

    void onPresenterChanged(Roster newPresenter);

    void onHostChanged(boolean isHost);

    void onVideoJoined();

    void onMessage(int msgId, String info);

    void onMyVideoTurnedOn();

    void onVideoLeft();

    void onMyVideoTurnedOff();

    void onScreenShareStarted();

    void onScreenShareEnded();

    void onFileShareStarted();

    void onFileShareEnded();

    void pickAnnotationImage();

    void openSignatureEditor();

    void onError(int errorCode, String message);

    /**
     * Gets the bounds of the selection, the tool of the selected shape, and whether several shapes
     * are selected. hideSelectContextMenu is the matching close call.
     */
    void showSelectContextMenu(RectF rectF, AnnotationTool shapeDrawStyle, boolean isMultipleSelect);

    void hideSelectContextMenu();

    void selectBubbleTag(Object data);

    void editBubbleTag(Object data);

    void showBubblePlayIndicator(boolean show, RectF rectF);

    void onFileShareStopped();

    /**
     * The two flags tell whether undo and redo are currently available.
     */
    void onLayoutChanged(boolean isUndoEnabled, boolean isRedoEnabled);

    /**
     * Implementations may refuse the update by throwing MeetException, and the caller has to
     * handle it.
     */
    void onUnreadCountChanged(int unreadCount) throws MeetException;

    /**
     * Checked exception for onUnreadCountChanged. It can be created with or without a message.
     */
    public static class MeetException extends Exception
    {
        /**
         * Leaves the exception message null.
         */
        public MeetException()
        {
        }

        public MeetException(String detailMessage)
        {
            super(detailMessage);
        }
    };

    void onSessionEnded();

    void setMeetLink(String link);

    /**
     * Takes MeetSdk.SessionState, while MeetView.getRecordingStatus returns
     * MeetSessionContract.RecordingStatus, so the two sides use different status types.
     */
    void setRecordingStatus(MeetSdk.SessionState status);

    void setCanShare(boolean canShare);

    void setSharingButtonSelected(boolean selected);

    void onScreenShareStopped();

    void onWarning(int code, String message);

    void onClosed();

    void showVoiceOptionDialog(boolean fromNoticeInvitePanel);

    void onSpeakerChanged(boolean speaker);

    void snapEntity(EntityBase entity);

    /**
     * Gets two file paths, one for the screen image and one for its thumbnail.
     */
    void snapScreen(String path, String thumbPath);

    void onSaved();

    void onInviteSent();

    void onInviteFailed(int code, String message);

    /**
     * joined reports whether the user is now in the VoIP audio.
     */
    void onVoipChanged(boolean joined);

    void onVoiceEnabledChanged(boolean enabled);
}
