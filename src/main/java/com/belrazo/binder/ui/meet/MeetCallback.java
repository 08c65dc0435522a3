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

    void onVideoStarted();

    void onVideoStopped();

    void onShareStarted();

    void onShareStopped();

    void onAudioJoined();

    void onAudioLeft();

    void onRecordingStarted();

    void onRecordingStopped();

    void onRecordingPaused();

    void onRecordingResumed();

    void onPresenterChanged();

    void onMeetLocked();

    void onMeetUnlocked();

    void onReconnecting();

    void onError(int errorCode, String message);

    void onJsonReceived(Object jsonObject);

    void onResult(Object result);

    /**
     * Implementations may refuse a request by throwing MeetException, and the caller has to handle
     * it.
     */
    void onRequest(int requestId) throws MeetException;

    void onData(String data);

    void showError(String errMsg);

    void onRosterUpdated();

    void onDurationChanged(int duration, String type);

    void onJoinResult(boolean result);

    /**
     * Checked exception for onRequest. It can be created with or without a message.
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

    void onMeetTerminated(boolean isTerminated);

    void onSessionStateChanged(MeetSdk.SessionState state);

    void onVideoEnabled(boolean enable);

    void onAudioEnabled(boolean enable);

    void onMemberUpdated(EntityBase entity);

    void onAnnotationEnabled(boolean enable);

    void onWarning(int code, String message);

    void onCustomData(String json, String type);

    void onHostChanged();

    void onRecordingStateChanged(boolean started);

    void onHandRaised(boolean raised);

    void onRosterAdded(Roster member);

    void onTimeOver(boolean over);

    void onRosterRemoved(Roster member);

    void onExit(boolean isExit, boolean done);

    void showAnnotationRegion(RectF region, AnnotationTool tool, boolean visible);

    void showLaserRegion(boolean visible, RectF region);

    void onRequestFailed(int code, String message);

    void onDeviceChanged(int deviceType);
}
