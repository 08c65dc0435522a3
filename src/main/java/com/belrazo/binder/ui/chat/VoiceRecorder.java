/*
 * Records microphone audio as AAC in an MPEG-4 file through one shared instance. Calls go in
 * order: setOutputDir, then prepareFile to pick and create a timestamped file, then start to
 * record into it, then stop to end and release the recorder, optionally deleting the file.
 * filePath stays set after stop, so getFilePath returns the last file used.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class VoiceRecorder {

    private static final String TAG = VoiceRecorder.class.getSimpleName();

    private MediaRecorder recorder;

    /**
     * Created lazily in getInstance with a plain null check.
     */
    private static volatile VoiceRecorder instance = null;

    private String filePath;

    private String outputDir;

    private VoiceRecorder() {
    }

    public static VoiceRecorder getInstance() {
        if (instance == null) {
            instance = new VoiceRecorder();
        }
        return instance;
    }

    public void setOutputDir(String outputDir) {
        this.outputDir = outputDir;
    }

    public String getFilePath() {
        return filePath;
    }

    public void prepareFile() {
        // Names the file by the current time in milliseconds under a chat subfolder of outputDir.
        // If outputDir is null, the path is relative.
        String name = "chat/voice" + System.currentTimeMillis() + ".m4a";
        File file = new File(outputDir, name);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        filePath = file.getAbsolutePath();

    }

    /**
     * Returns false if any step fails. prepareFile must have run first so that filePath names the
     * output.
     */
    public boolean start() {
        recorder = new MediaRecorder();

        boolean isError = false;
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(filePath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            isError = true;
            Log.e(TAG, "start recording error", e);

        } catch (IOException e) {
            isError = true;
            Log.e(TAG, "start recording error", e);

        } catch (RuntimeException ex) {
            isError = true;
            Log.e(TAG, "start recording error", ex);
        } finally {
            // On any failure the recorder is released and dropped, so stop has nothing to stop.
            if (isError) {
                recorder.release();
                recorder = null;
            }
        }
        return !isError;
    }

    /**
     * Does nothing, not even the forced delete, when no recording is active. Anything thrown by
     * stop is logged, so release still runs.
     */
    public void stop(boolean force) {
        if (null != recorder) {
            try {
                recorder.stop();
            } catch (Throwable e) {
                Log.e(TAG, "AudioRecorder", "stop()", e);
            } finally {
                recorder.release();
                recorder = null;
            }

            // force discards the recording by deleting the file at filePath.
            if (force) {
                if (!TextUtils.isEmpty(filePath)) {
                    File file = new File(filePath);

                    if (file.exists()) {
                        file.delete();
                    }
                }
            }
        }

    }
}
