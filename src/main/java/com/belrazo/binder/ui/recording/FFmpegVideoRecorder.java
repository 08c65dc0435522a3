/*
 * Records a View plus microphone audio into an MP4 file by feeding frames and samples to an
 * FFmpegFrameRecorder from two worker threads. start sizes the recorder from the view, opens it,
 * then starts an audio thread that reads PCM from the microphone and an image thread that
 * snapshots the view frameRate times a second. Both threads share the recorder, the paused flag
 * and the lock: pause makes each thread block at its next loop pass, and resume wakes them and
 * adds the paused time to the total subtracted from frame timestamps. stop ends the audio thread,
 * then the image thread, then finishes the recorder.
 */
package com.belrazo.binder.ui.recording;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Process;
import android.view.View;

import com.belrazo.binder.R;
import com.belrazo.util.Log;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import org.bytedeco.javacv.AndroidFrameConverter;
import org.bytedeco.javacv.FFmpegFrameRecorder;
import org.bytedeco.javacv.FrameRecorder;
import org.bytedeco.javacpp.avcodec;

/**
 * Video recorder using mpeg4 converter.
 */
public class FFmpegVideoRecorder implements VideoRecorder {

    /**
     * Logs under the interface's simple name, so both recorder implementations share one tag.
     */
    private static final String TAG = VideoRecorder.class.getSimpleName();

    private final int mode;
    private RecorderListener listener;
    private Handler handler;
    /**
     * Monitor that both worker threads wait on while paused; resume calls notifyAll on it to
     * release them.
     */
    private Object lock;

    private View view;
    private String videoPath;
    /**
     * Wall-clock milliseconds at recording start; the image thread keeps resetting it until the
     * microphone is actually recording, and stop passes it to onRecordingFinished.
     */
    private long startTime = 0;
    private boolean recording = false;
    private boolean paused;
    private boolean drawn;
    private long pauseStartTime;
    private long resumeTime;
    /**
     * Sum of completed pauses in milliseconds, subtracted when stamping frames; a pause from
     * 10,000 to 12,500 adds 2,500.
     */
    private long totalPauseDuration;

    private int sampleRate = 44100;
    private int frameWidth = 320;
    private int frameHeight = 240;
    /**
     * The image thread sleeps 1000 / frameRate ms between captures, 200 ms at 5.
     */
    private int frameRate = 5;

    private Thread audioThread;
    private Thread imageThread;
    /**
     * Read by the worker threads without a lock, hence volatile; stop clears them and initRecorder
     * sets them back to true before a new run.
     */
    private volatile boolean audioRunning = true;
    private volatile boolean imageRunning = true;

    private FFmpegFrameRecorder recorder;
    private AudioRecord audioRecord;
    private AndroidFrameConverter converter;
    private ImageCaptureTask imageCaptureTask;
    private AudioCaptureTask audioCaptureTask;

    /**
     * Reads 16-bit mono PCM from the microphone and, while recording is set, hands each filled
     * block to the shared recorder until audioRunning is cleared, then stops and releases the
     * AudioRecord.
     */
    private class AudioCaptureTask implements Runnable {
        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

            // Audio
            int bufferSize;
            ShortBuffer audioData;
            int bufferReadResult;

            bufferSize = AudioRecord.getMinBufferSize(sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            // Created on this thread, so audioRecord stays null until the thread runs; the image
            // thread treats that as audio not yet started.
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);

            audioData = ShortBuffer.allocate(bufferSize);

            Log.d(TAG, "audioRecord.startRecording()");
            audioRecord.startRecording();

            /* ffmpeg_audio encoding loop */
            try {
                while (audioRunning) {
                    // The check and the wait share the monitor with resume's notifyAll, so a
                    // notify cannot slip in between them and be lost.
                    synchronized (lock) {
                        if (paused) {
                            Log.i(TAG, "AudioThread Paused");
                            lock.wait();
                        }
                    }
                    // Blocking read into the backing array; it returns the number of shorts read
                    // or a negative error code.
                    bufferReadResult = audioRecord.read(audioData.array(), 0, audioData.capacity());
                    if (bufferReadResult > 0) {
                        // Limits the buffer to the samples just read so data left past them from
                        // an earlier read is not encoded.
                        audioData.limit(bufferReadResult);
                        if (recording) {
                            recorder.recordSamples(new Buffer[]{audioData});
                        }
                    } else {
                        Log.e(TAG, "AudioThread, bufferReadResult={}", bufferReadResult);
                    }
                }
            } catch (FrameRecorder.Exception | InterruptedException e) {
                e.printStackTrace();
            }

            Log.i(TAG, "AudioThread Finished, release audioRecord");

            /* capture finished, release audio record */
            if (audioRecord != null) {
                audioRecord.stop();
                audioRecord.release();
                audioRecord = null;
                Log.i(TAG, "audioRecord released");
            }
        }
    }

    /**
     * Snapshots the view at frameRate and stamps each frame with elapsed time minus pauses; after
     * the loop it appends watermark frames and clears the view's cached bitmap.
     */
    private class ImageCaptureTask implements Runnable {

        @Override
        public void run() {
            Log.i(TAG, "ImageCaptureThread Started");
            /* video data getting thread */
            Bitmap bitmap = null;
            try {
                while (imageRunning) {
                    synchronized (lock) {
                        if (paused) {
                            Log.i(TAG, "ImageCaptureThread Paused");
                            lock.wait();
                        }
                    }

                    // No frames are written until the AudioRecord is recording, and startTime
                    // keeps moving forward meanwhile so frame time zero matches the start of
                    // audio.
                    if (audioRecord == null || audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                        startTime = System.currentTimeMillis();
                    } else {
                        if (recording) {
                            bitmap = captureView(view);
                            if (bitmap != null) {
                                // Microseconds since start excluding pauses: 5,000 ms elapsed with
                                // 1,200 ms paused gives 3,800,000.
                                long timestamp = 1000 * (System.currentTimeMillis() - startTime - totalPauseDuration);
                                // The timestamp is only moved forward, never set earlier than what
                                // the recorder already holds.
                                if (timestamp > recorder.getTimestamp()) {
                                    recorder.setTimestamp(timestamp);
                                }
                                recorder.record(converter.convert(bitmap));
                            }
                        }
                    }
                    Thread.sleep(1000 / frameRate);
                }

                Log.i(TAG, "Delay 3 seconds");
                if (listener != null) {
                    // One more snapshot for the listener to turn into a watermark; a null result
                    // skips the ending frames.
                    bitmap = captureView(view);
                    Bitmap watermark = listener.createWatermark(bitmap);
                    if (watermark != null) {
                        Log.i(TAG, "watermark is created");
                        // watermark
                        for (int i = 1; i <= 10; i++) {
                            long timestamp = 1000 * (System.currentTimeMillis() - startTime - totalPauseDuration + i * 300);
                            if (timestamp > recorder.getTimestamp()) {
                                recorder.setTimestamp(timestamp);
                            }
                            recorder.record(converter.convert(watermark));
                        }

                        watermark.recycle();
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
                // Copied to a final local so the posted Runnable calls the listener seen at
                // failure time, on the handler's thread instead of this worker.
                final RecorderListener failedListener = listener;
                if (failedListener != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            failedListener.onRecordingFailed();
                        }
                    });
                }
            }

            // clear cache bitmap tag
            if (view != null) {
                Log.i(TAG, "cache bitmap is recycled");
                // Removing the tag after recycling makes the next captureView allocate a new
                // bitmap.
                Bitmap cacheBmp = (Bitmap) view.getTag(R.id.cache_bitmap_key);
                if (cacheBmp != null && !cacheBmp.isRecycled()) {
                    cacheBmp.recycle();
                }
                view.setTag(R.id.cache_bitmap_key, null);
                view.setTag(R.id.cache_bitmap_dirty_key, false);
            }

            Log.i(TAG, "ImageCaptureThread Finished");
        }
    }

    /**
     * The Handler binds to the calling thread's Looper, so the constructor must run on a thread
     * that has one; failure callbacks from the image thread are posted there.
     */
    public FFmpegVideoRecorder() {
        this.mode = 0;
        this.drawn = false;
        this.handler = new Handler();
        this.lock = new Object();
        this.converter = new AndroidFrameConverter();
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
    public void start(String videoPath) {
        Log.i(TAG, "startRecording()");

        // The view must be set and laid out before start, since its current size fixes the encoded
        // frame size.
        this.videoPath = videoPath;
        this.frameWidth = view.getWidth();
        this.frameHeight = view.getHeight();

        initRecorder();

        try {
            // Threads start only after the recorder opens; if start throws, they stay unstarted,
            // the recorder is released and nulled, and the listener gets onRecordingFailed instead
            // of onRecordingStarted.
            recorder.start();
            startTime = System.currentTimeMillis();
            recording = true;

            if (listener != null) {
                listener.onRecordingStarted();
            }

            audioThread.start();
            imageThread.start();
        } catch (FrameRecorder.Exception e) {
            Log.e(TAG, "Error when start recording.", e);
            try {
                recorder.release();
            } catch (FrameRecorder.Exception ex) {
                ex.printStackTrace();
            }
            recorder = null;
            if (listener != null) {
                listener.onRecordingFailed();
            }
        }
    }

    @Override
    public void stop() {
        // Resuming first wakes any thread blocked in lock.wait so it can see its running flag
        // cleared; otherwise join would block forever.
        if (paused) {
            resume();
        }
        // finish audio thread
        audioRunning = false;
        try {
            audioThread.join();
        } catch (InterruptedException e) {
            // The interrupt status is restored and stop returns early, leaving the recorder open.
            Thread.currentThread().interrupt();
            return;
        }
        audioCaptureTask = null;
        audioThread = null;

        // finish image thread
        imageRunning = false;
        try {
            imageThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        imageCaptureTask = null;
        imageThread = null;

        // clear refs
        view = null;

        // recording is false after a failed start, so a later stop skips finishing and notifies
        // nothing.
        if (recorder != null && recording) {
            recording = false;

            Log.i(TAG, "Finishing recording, calling stop and release on recorder");
            boolean finished = true;
            try {
                recorder.stop();
                recorder.release();
            } catch (FrameRecorder.Exception e) {
                e.printStackTrace();
                finished = false;
            }
            recorder = null;
            paused = false;
            pauseStartTime = 0;
            resumeTime = 0;
            totalPauseDuration = 0;

            if (listener != null) {
                if (finished) {
                    listener.onRecordingFinished(videoPath, startTime);
                } else {
                    listener.onRecordingFailed();
                }
            }
        }
    }

    @Override
    public void pause() {
        // Only sets the flag; each worker blocks at its next loop check, finishing any read or
        // frame already in progress.
        paused = true;
        pauseStartTime = System.currentTimeMillis();
        Log.i(TAG, "pauseRecording(), paused at {}", pauseStartTime);
        if (listener != null) {
            listener.onRecordingPaused();
        }
    }

    @Override
    public void resume() {
        Log.i(TAG, "resumeRecording()");
        paused = false;
        resumeTime = System.currentTimeMillis();
        Log.i(TAG, "resumeRecording(), resumed at {}", resumeTime);
        totalPauseDuration += resumeTime - pauseStartTime;
        Log.i(TAG, "resumeRecording(), pause duration: {}", totalPauseDuration);
        synchronized (lock) {
            lock.notifyAll();
        }
        if (listener != null) {
            listener.onRecordingResumed();
        }
    }

    @Override
    public boolean isRecording() {
        return recording || paused;
    }

    @Override
    public boolean isPaused() {
        return paused;
    }

    /**
     * Configures an MP4 with one audio channel and H.264 video, and makes fresh Thread objects,
     * since a Thread can be started only once.
     */
    private void initRecorder() {
        Log.i(TAG, "initRecorder(), videoPath={}, imageWidth={}, imageHeight={}",
                videoPath, frameWidth, frameHeight);

        recorder = new FFmpegFrameRecorder(videoPath, frameWidth, frameHeight, 1);
        recorder.setFormat("mp4");
        recorder.setVideoCodec(avcodec.AV_CODEC_ID_H264);
        recorder.setSampleRate(sampleRate);

        recorder.setFrameRate(frameRate);
        Log.i(TAG, "recorder initialize success");

        audioCaptureTask = new AudioCaptureTask();
        audioThread = new Thread(audioCaptureTask);
        audioRunning = true;

        imageCaptureTask = new ImageCaptureTask();
        imageThread = new Thread(imageCaptureTask);
        imageRunning = true;
    }

    /**
     * Renders the view into a bitmap cached in the view's tag and returns that same bitmap, so
     * successive frames share one allocation.
     */
    private Bitmap captureView(View view) {
        Bitmap cacheBmp = (Bitmap) view.getTag(R.id.cache_bitmap_key);
        Boolean cacheDirty = (Boolean) view.getTag(R.id.cache_bitmap_dirty_key);
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // A missing cache or a changed view size replaces the bitmap, recycling the old one, and
        // forces a redraw.
        if (cacheBmp == null || cacheBmp.getWidth() != viewWidth || cacheBmp.getHeight() != viewHeight) {
            if (cacheBmp != null && !cacheBmp.isRecycled()) {
                cacheBmp.recycle();
            }

            Log.i(TAG, "create refresh bitmap");
            cacheBmp = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
            view.setTag(R.id.cache_bitmap_key, cacheBmp);
            cacheDirty = true;
        }

        // eraseColor(0) clears the old pixels to transparent before the view is drawn again.
        if (cacheDirty || !drawn) {
            cacheBmp.eraseColor(0);
            Canvas cacheCanvas = new Canvas(cacheBmp);
            // Shifting by the negative scroll offsets puts the visible scrolled region at the
            // bitmap's origin.
            cacheCanvas.translate(-view.getScrollX(), -view.getScrollY());
            try {
                view.draw(cacheCanvas);
            } catch (Throwable e) {
                // A drawing failure is only logged; the bitmap is still returned, cleared or
                // partly drawn.
                Log.w(TAG, "Error when draw canvas.");
            }
            view.setTag(R.id.cache_bitmap_dirty_key, false);
        }

        return cacheBmp;
    }
}
