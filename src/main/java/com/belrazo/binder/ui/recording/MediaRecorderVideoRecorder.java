/*
 * Records a View into MP4 with MediaRecorder reading from a Surface, writing each stretch between
 * pauses as a numbered clip in the cache directory. start fits the output size and frame rate to
 * the device's high-quality camcorder profile; startRecording then opens a MediaRecorder and a
 * Handler-posted drawTask paints the view onto its surface once per frame. pause and stop close
 * the current clip, and stop then records a short silent watermark clip, after which mergeClips
 * joins all audio and video tracks end to end with mp4parser into the output file and reports it
 * to the listener.
 */
package com.belrazo.binder.ui.recording;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import org.apache.commons.io.FileUtils;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;

public class MediaRecorderVideoRecorder implements VideoRecorder {

    private static final String TAG = VideoRecorder.class.getSimpleName();

    private Context context;
    private RecorderListener listener;
    private View view;

    private String outputFile;
    private int videoWidth;
    private int videoHeight;
    /**
     * Factor applied to the view size so the video fits the profile; below 1.0, frames are scaled
     * copies of the drawing cache.
     */
    private float scale = 1.0f;
    /**
     * Lowered in start to the profile's rate when that is smaller; it also sets the watermark clip
     * length of frameRate / 2 frames.
     */
    private int frameRate = 10;
    private long startTime;

    private String outputPath;
    /**
     * Finished clips in recording order; each file is named after the list size when it began, so
     * 0.mp4, 1.mp4 and so on.
     */
    private List<String> clipPaths = new ArrayList<>();
    private int watermarkFrames;
    private boolean recording = false;
    private boolean paused;

    private Bitmap watermark;
    private Runnable drawTask;
    private Surface surface;

    /**
     * Bound to the constructing thread's Looper; drawTask runs on it and touches the view, which
     * ties it to the view's thread.
     */
    private Handler handler = new Handler();


    private boolean watermarkEnabled = true;
    private MediaRecorder mediaRecorder;

    /**
     * Largest frame width, height and rate from the device's high-quality camcorder profile,
     * swapped for portrait.
     */
    static final class RecordingInfo {
        final int width;
        final int height;
        final int frameRate;

        RecordingInfo(int width, int height, int fps) {
            this.width = width;
            this.height = height;
            this.frameRate = fps;
        }

        @Override
        public String toString() {
            return "RecordingInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    '}';
        }
    }

    public MediaRecorderVideoRecorder(Context context) {
        this.context = context;
    }

    @Override
    public void setListener(RecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public void setView(View view) {
        this.view = view;
    }

    @Override
    @TargetApi(21)
    public void start(String outputFile) {
        // A null path, as resume passes, skips sizing and keeps the earlier size and output file,
        // only opening a new clip.
        if (outputFile != null) {
            RecordingInfo recordingInfo = getRecordingInfo();
            scale = 1.0f;
            clipPaths.clear();

            int vdoWidth = view.getWidth();
            int vdoHeight = view.getHeight();
            // Each view side is checked against both limits, so it must fit either way round; an
            // 800x1200 view against 1080x1920 fails only on 1200 > 1080, and scale steps down by
            // 0.1 to about 0.9, giving about 720x1080.
            if (vdoWidth > recordingInfo.width || vdoHeight > recordingInfo.height || vdoHeight > recordingInfo.width || vdoWidth > recordingInfo.height) {
                do {
                    scale -= 0.1f;
                } while (!(vdoWidth * scale <= recordingInfo.width) || !(vdoHeight * scale <= recordingInfo.height) || !(vdoWidth * scale <= recordingInfo.height) || !(vdoHeight * scale <= recordingInfo.width));
            }
            videoWidth = (int) (scale * vdoWidth);
            videoHeight = (int) (scale * vdoHeight);
            // Odd dimensions are rounded up to even, so a truncated 719 becomes 720.
            if (videoWidth %2 == 1) {
                videoWidth++;
            }
            if (videoHeight %2 == 1) {
                videoHeight++;
            }
            // Clamps to the profile's rate: 10 drops to 8 on a profile reporting 8, while a lower
            // rate is kept.
            if (frameRate > recordingInfo.frameRate) {
                do {
                    frameRate--;
                } while (frameRate > recordingInfo.frameRate);
            }
            Log.d(TAG, "Record parameters: mScale = " + scale + ", mVideoWidth = " + videoWidth + ", " + "mVideoHeight = " + videoHeight + ", mFrameRate = " + frameRate);
            this.outputFile = outputFile;
        }
        boolean res = startRecording(false);
        // Only a fresh start reports onRecordingStarted; resume reports onRecordingResumed itself.
        if (outputFile != null && res && listener != null) {
            listener.onRecordingStarted();
        }
    }

    @TargetApi(21)
    private boolean startRecording(final boolean isForWaterMark) {
        boolean ret = false;
        // For the watermark clip the listener builds the watermark from a copy of the view at
        // video size; a null result disables the watermark and merges the clips recorded so far
        // without a trailing clip.
        if (isForWaterMark && (watermark == null || watermark.isRecycled())) {
            view.setDrawingCacheEnabled(true);
            Bitmap cachedBitmap;
            if (scale < 1.0f) {
                cachedBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), videoWidth, videoHeight, false);
            } else {
                Bitmap drawingCache = view.getDrawingCache();
                cachedBitmap = drawingCache.copy(drawingCache.getConfig(), true);
            }
            watermark = listener.createWatermark(cachedBitmap);
            view.setDrawingCacheEnabled(false);
            if (watermark == null) {
                watermarkEnabled = false;
                mergeClips();
                return true;
            }
        }

        mediaRecorder = new MediaRecorder();
        // The watermark clip has no audio source, so it holds only a video track.
        if (!isForWaterMark) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        if (!isForWaterMark) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        mediaRecorder.setVideoEncodingBitRate(8000000);
        // Any leftover file with this index is deleted so the clip starts from an empty file.
        outputPath = context.getCacheDir() + "/" + clipPaths.size() + ".mp4";
        FileUtils.deleteQuietly(new File(outputPath));
        Log.d(TAG, "Write to " + outputPath);
        mediaRecorder.setOutputFile(outputPath);
        try {
            mediaRecorder.prepare();
            // The surface exists only after prepare and is what drawTask paints frames into.
            surface = mediaRecorder.getSurface();
            mediaRecorder.start();
            // Taken only for the first main clip, so resumes do not move the start time.
            if (!isForWaterMark && clipPaths.isEmpty()) {
                startTime = System.currentTimeMillis();
            }
            recording = true;

            drawTask = new Runnable() {
                @Override
                public void run() {
                    // Locks the surface canvas, draws the view's drawing cache, scaled to video
                    // size when scale is below 1.0, and posts it as one frame.
                    if (view != null && !isForWaterMark) {
                        view.setDrawingCacheEnabled(true);
                        Bitmap cBitmap;

                        Canvas canvas = surface.lockCanvas(null);
                        if (scale < 1.0f) {
                            cBitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), videoWidth, videoHeight, false);
                        } else {
                            cBitmap = view.getDrawingCache();
                        }
                        canvas.drawBitmap(cBitmap, 0.0f, 0.0f, null);
                        surface.unlockCanvasAndPost(canvas);
                        view.setDrawingCacheEnabled(false);
                    }

                    if (isForWaterMark) {
                        watermarkFrames++;
                        if (watermark != null) {
                            Log.d(TAG, "watermark is created");
                            Canvas canvas = surface.lockCanvas(null);
                            canvas.drawBitmap(watermark, 0.0f, 0.0f, null);
                            surface.unlockCanvasAndPost(canvas);
                        }
                    }
                    // Main clips reschedule every 1000 / frameRate ms because watermarkFrames
                    // stays 0; the watermark clip ends after frameRate / 2 frames, 5 at 10 fps,
                    // then stops its recorder and merges.
                    if (watermarkFrames < frameRate / 2) {
                        handler.postDelayed(drawTask, 1000 / frameRate);
                    } else {
                        if (watermark != null && !watermark.isRecycled()) {
                            watermark.recycle();
                        }
                        stopRecording();
                        mergeClips();
                    }
                }
            };
            handler.post(drawTask);
            ret = true;
        } catch (Throwable e) {
            Log.e(TAG, "startRecording: ", e);
            // recording is false here unless a clip was already open, so a recorder that failed to
            // prepare or start gets released.
            if (!recording) {
                mediaRecorder.release();
            }
            if (listener != null) {
                listener.onRecordingFailed();
            }
        }

        return ret;
    }

    @TargetApi(21)
    private void stopRecording() {
        if (recording) {
            // The pending frame callback is removed before the recorder stops, so no frame is
            // drawn into a released surface.
            handler.removeCallbacks(drawTask);
            drawTask = null;

            try {
                mediaRecorder.stop();
                // Added only when stop returns normally, so a clip whose stop throws is left out
                // of the merge.
                clipPaths.add(outputPath);
            } catch (Throwable throwable) {
                Log.e(TAG, "Error when stop recorder.", throwable);
            } finally {
                mediaRecorder.reset();
                mediaRecorder.release();
            }

            recording = false;
            watermarkFrames = 0;
        }
    }

    @Override
    @TargetApi(21)
    public void stop() {
        // When paused no clip is open, so stopRecording does nothing and the watermark clip
        // follows directly.
        paused = false;
        stopRecording();

        // Record the trailing watermark clip
        startRecording(true);
    }

    /**
     * Concatenates clips in recording order and reports null, 0 when there are none. An
     * IOException is reported through onRecordingFailed instead of onRecordingFinished.
     */
    private void mergeClips() {
        try {
            if (clipPaths.size() <= 0) {
                listener.onRecordingFinished(null, 0);
                Log.e(TAG, "mVideoClips.size() <=0");
            } else {
                // The watermark clip was recorded last, so appending its path five more times
                // plays it six times in all.
                if (watermarkEnabled) {
                    String waterMarkPath = clipPaths.get(clipPaths.size()-1);
                    // repeat the watermark clip to lengthen the ending
                    for (int i = 0; i < 5; i++) {
                        clipPaths.add(waterMarkPath);
                    }
                }
                List<Movie> inMovies = new ArrayList<>(clipPaths.size());
                for (String url : clipPaths) {
                    inMovies.add(MovieCreator.build(url));
                }
                List<Track> videoTracks = new LinkedList<>();
                List<Track> audioTracks = new LinkedList<>();
                for (Movie m : inMovies) {
                    for (Track t : m.getTracks()) {
                        // Tracks are grouped by MP4 handler type, sound or video, so each kind is
                        // joined end to end in clip order.
                        if (t.getHandler().equals("soun")) {
                            audioTracks.add(t);
                        }
                        if (t.getHandler().equals("vide")) {
                            videoTracks.add(t);
                        }
                    }
                }

                Movie result = new Movie();
                // Only the main clips carry audio, so the appended audio track ends before the
                // video's watermark frames.
                if (!audioTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
                }
                if (!videoTracks.isEmpty()) {
                    result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
                }
                Container out = new DefaultMp4Builder().build(result);
                FileChannel fc = new RandomAccessFile(outputFile, "rw").getChannel();
                try {
                    Log.d(TAG, "Write to " + outputFile);
                    // Truncating first removes any older content longer than the new movie.
                    fc.truncate(0);
                    out.writeContainer(fc);
                } finally {
                    fc.close();
                }

                // delete temp files
                for(int i=0; i<clipPaths.size(); i++) {
                    FileUtils.deleteQuietly(new File(context.getCacheDir() + "/" + i + ".mp4"));
                }

                listener.onRecordingFinished(outputFile, startTime);
            }
        } catch (IOException e) {
            Log.e(TAG, "Error when build audio track", e);
            listener.onRecordingFailed();
        }
    }

    @Override
    public void pause() {
        // A pause closes the current clip and resume opens the next, so paused time is left out of
        // the video.
        paused = true;
        stopRecording();
        if (listener != null) {
            listener.onRecordingPaused();
        }
    }

    @Override
    public void resume() {
        paused = false;
        start(null);
        if (listener != null) {
            listener.onRecordingResumed();
        }
    }


    @TargetApi(17)
    private RecordingInfo getRecordingInfo() {
        Configuration configuration = context.getResources().getConfiguration();
        // In portrait the profile's width and height are swapped.
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // A missing profile falls back to 640x480 at 30 fps.
        CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        int cameraWidth = camcorderProfile != null? camcorderProfile.videoFrameWidth : 640;
        int cameraHeight = camcorderProfile != null? camcorderProfile.videoFrameHeight : 480;
        int cameraFrameRate = camcorderProfile != null? camcorderProfile.videoFrameRate : 30;
        Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth + ", cameraHeight = " + cameraHeight + ", " +
                "cameraFrameRate = " + cameraFrameRate + ", isLandscape = " + isLandscape);
        return !isLandscape ? new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate) : new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
    }

    @Override
    public boolean isRecording() {
        // True while paused even though no clip is open then.
        return recording || paused;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }
}
