package com.belrazo.binder.ui.meet;

import android.graphics.RectF;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.annotation.model.AnnotationTool;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.util.Stopwatch;
import com.belrazo.meetsdk.MeetSdk;

/**
 * Events the meet presenter delivers to the UI. It also receives stopwatch ticks through
 * Stopwatch.TimeListener.
 */
public interface MeetCallback extends BaseView, Stopwatch.TimeListener
{
    void onMeetEnded();

    void onMeetJoined();

    void onMeetLeft();

    void onTitleChanged(String title);

    void onMeetUpdated(Roster info);

    void onMuteChanged(boolean isEnded);

    void onTabChanged(int id);

    void onMeetRemoved(Roster newPresenter);

    void onAudioChanged(boolean enable);

    void onReady();

    void onMessage(int msgId, String info);

    void onSuspend();

    void onRefresh();

    void onResumeMeet();

    void onPageChanged();

    void onZoomReset();

    void onPageTurned();

    void onAnnotationCleared();

    void onSnapshotTaken();

    void onSyncDone();

    void onError(int errorCode, String message);

    void drawAnnotation(RectF rectF, AnnotationTool shapeDrawStyle, boolean isMultipleSelect);

    void onHidden();

    void onDataReceived(Object data);

    void onDataRemoved(Object data);

    void onShareRegion(boolean show, RectF rectF);

    void onPermissionChanged();

    void onLayoutChanged(boolean isUndoEnabled, boolean isRedoEnabled);

    /**
     * Implementations may refuse the update by throwing MeetException, and the caller has to
     * handle it.
     */
    void onCodeChanged(int unreadCount) throws MeetException;

    /**
     * Checked exception for onCodeChanged. It can be created with or without a message.
     */
    public static class MeetException extends Exception
    {
        public MeetException()
        {
        }

        public MeetException(String detailMessage)
        {
            super(detailMessage);
        }
    };

    void onMeetStarted();

    void onNameChanged(String link);

    void onMeetStatus(MeetSdk.SessionState status);

    void onVideoChanged(boolean selected);

    void onRecordingChanged(boolean selected);

    void onShown();

    void onWarning(int code, String message);

    void onClosed();

    void onCameraChanged(boolean fromNoticeInvitePanel);

    void onScreenChanged(boolean speaker);

    void onMemberAdded(EntityBase entity);

    void onLinkChanged(String path, String thumbPath);

    void onExpired();

    void onInviteSent();

    void onNotice(int code, String message);

    void onHandChanged(boolean lowered);

    void onFocusChanged(boolean enable);
}
