package com.belrazo.binder.ui.recording;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Screen record
 */
public interface VideoRecorder {

    /**
     * Callbacks on recording state, possibly on a worker thread. createWatermark may return null
     * to end without a watermark. onRecordingFinished may get a null path and zero identity when
     * no clip was recorded.
     */
    interface RecorderListener {
        public void onRecordingStarted();
        public void onRecordingResumed();
        public void onRecordingPaused();
        public void onRecordingFailed();
        public void onRecordingFinished(String path, long identity);
        public Bitmap createWatermark(Bitmap src);
    }

    /**
     * Set view for capturing
     * @param view view to capture
     */
    void setView(View view);

    /**
     * Set RecorderListener
     * @param listener listener to notify about recording state changes
     */
    void setListener(RecorderListener listener);

    /**
     * Start record
     * @param outputFile location of video file
     */
    void start(String outputFile);

    /**
     * Stop record
     */
    void stop();

    /**
     * Pause recording
     */
    void pause();

    /**
     * Resume recording
     */
    void resume();

    /**
     *
     * @return current record state
     */
    boolean isRecording();

    /**
     *
     * @return current pause state
     */
    boolean isPaused();
}
