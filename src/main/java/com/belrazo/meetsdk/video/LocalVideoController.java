/*
 * Drives the local camera for a VideoProvider and reports start and stop results asynchronously.
 * turnOn and turnOff check that the provider is joined, store the callback and ask the audio-video
 * provider to start or stop; setLocalTrack later completes the stored callback when a track
 * appears or disappears, and onVideoError fails a pending start.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.Callback;
import com.belrazo.meetsdk.CameraController;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.meetsdk.error.MeetErrorImpl;
import com.belrazo.util.Log;

public class LocalVideoController implements CameraController {

    private static final String tag = LocalVideoController.class.getSimpleName();

    private VideoProvider videoComponent;

    /**
     * Front until turnOn picks another facing; getFacing reports it only while joined.
     */
    private CameraFacing captureSource = CameraFacing.Front;
    private VideoStream localTrack;
    private Callback<Void> startCallback;
    private Callback<Void> stopCallback;

    public LocalVideoController(VideoProvider videoComponent) {
        this.videoComponent = videoComponent;
    }

    @Override
    public CameraFacing getFacing() {
        if (!videoComponent.isJoined()) {
            return null;
        }
        return captureSource;
    }

    public VideoStream getLocalTrack() {
        if (!videoComponent.isJoined()) {
            return null;
        }
        return localTrack;
    }

    // Completes the pending start or stop request once the track appears or goes away.
    public void setLocalTrack(VideoStream localVideoTrack) {
        this.localTrack = localVideoTrack;
        // Each callback fires at most once and is then cleared, so a repeated track update does
        // not complete it again.
        if (localVideoTrack != null && startCallback != null) {
            startCallback.onCompleted(null);
            startCallback = null;
        }
        if (localVideoTrack == null && stopCallback != null) {
            stopCallback.onCompleted(null);
            stopCallback = null;
        }
    }

    @Override
    public void turnOn(CameraFacing captureSource, Callback<Void> callback) {
        if (!videoComponent.isJoined()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(tag, "Video component not valid");
            return;
        }

        this.captureSource = captureSource;
        // A second turnOn before the track arrives replaces the earlier callback, which then never
        // completes.
        startCallback = callback;
        videoComponent.getAvProvider().startMyVideo(this.captureSource.getValue());
    }

    @Override
    public void turnOff(Callback<Void> callback) {
        if (!videoComponent.isJoined()) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(260));
            }
            Log.e(tag, "Video component not valid");
            return;
        }

        // Stopping needs a track, so turnOff before any track arrives fails with 1284 instead of
        // waiting.
        if (localTrack == null) {
            if (callback != null) {
                callback.onFailed(MeetErrorImpl.create(1284));
            }
            Log.e(tag, "Video camera has not been turned on");
            return;
        }

        stopCallback = callback;
        videoComponent.getAvProvider().stopMyVideo();
    }

    /**
     * Drops the pending start and stop callbacks in favour of the given one.
     */
    public void setCallback(Callback<Void> callback) {
        startCallback = callback;
        stopCallback = callback;
    }

    /**
     * The error arguments are not read; only a pending start fails with 1283, and a pending stop
     * keeps waiting.
     */
    public void onVideoError(int error, int errorType) {
        if (startCallback != null) {
            startCallback.onFailed(MeetErrorImpl.create(1283));
            startCallback = null;
        }
    }

}
