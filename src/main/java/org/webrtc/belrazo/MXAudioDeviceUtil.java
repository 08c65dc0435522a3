/*
 * Decides once per process whether the Java-level audio path with the platform hardware echo
 * canceler should be used, and caches the answer in a static int so later calls skip device
 * probing. The decision follows the device brand and model, the API level, whether
 * AcousticEchoCanceler reports availability, and, for models not listed, the implementor reported
 * by a canceler created on a throwaway recording session.
 */
package org.webrtc.belrazo;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.AcousticEchoCanceler;
import android.os.Build;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

//Utility class used to decide if hardware accelerated audio is supported on the device.
public class MXAudioDeviceUtil {
    private static final String TAG = "MXAudioDeviceUtil";
    // Device models approved for use of the hardware acoustic echo canceler.
    private static final List<String> SUPPORTED_AEC_MODELS = Arrays.asList(
            "GT-I9300",
            "GT-I9500",
            "GT-N7105",
            "Nexus 4",
            "Nexus 5",
            "Nexus 7",
            "SM-N9005",
            "SM-T310",
            "SM-T800"
    );
    /**
     * Compared with the descriptor implementor of a canceler probed at runtime, and consulted only
     * for models not in SUPPORTED_AEC_MODELS.
     */
    private static final List<String> TRUSTED_IMPLEMENTORS = Arrays.asList(
            "NXP Software Ltd."
    );

    private static int useNativeAPI = -1;
    /**
     * Cached decision: -1 not yet computed, 0 for false, 1 for true. It stays -1 if the probe
     * throws, so the next call probes again.
     */
    private static int computedUseJavaAPI = -1;

    @SuppressLint("NewApi")
    public static boolean shouldUseJavaAPI() {
        if (useNativeAPI > -1) {
            return useNativeAPI != 1;
        }

        if (computedUseJavaAPI > -1) {
            return computedUseJavaAPI == 1;
        }

        // A single brand and model pair is approved before any API-level or canceler check.
        if("Amazon".equals(Build.BRAND)){
            if("SD4930UR".equals(Build.MODEL)){
                computedUseJavaAPI = 1;
                return true;
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            computedUseJavaAPI = 0;
        }
        else {
            if (SUPPORTED_AEC_MODELS.contains(Build.MODEL)) {
                if (AcousticEchoCanceler.isAvailable()) {
                    Log.d(TAG, "Approved for use of hardware acoustic echo canceler.");
                    computedUseJavaAPI = 1;
                    return true;
                }
                else {
                    computedUseJavaAPI = 0;
                }
            }
            else {
                if (AcousticEchoCanceler.isAvailable()) {
                    // Both objects are released in the finally block whether the probe returns
                    // true, falls through, or throws.
                    AudioRecord record = null;
                    AcousticEchoCanceler aec = null;
                    try {
                        // A 16-bit mono voice-communication recorder is built only to obtain an
                        // audio session id for the canceler; it is never started.
                        record = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 44100,
                                AudioFormat.CHANNEL_IN_MONO,
                                AudioFormat.ENCODING_PCM_16BIT,
                                22100);

                        aec = AcousticEchoCanceler.create(record.getAudioSessionId());
                        if (aec != null) {
                            Log.w(TAG, "!!!" + aec.getDescriptor().implementor);
                            if (TRUSTED_IMPLEMENTORS.contains(aec.getDescriptor().implementor)) {
                                Log.w(TAG, "!!!Good AEC solution found, so return true.");
                                computedUseJavaAPI = 1;
                                return true;
                            }
                        }
                    }
                    finally {
                        if(null != record) {
                            record.release();
                        }

                        if(null != aec) {
                            aec.release();
                        }
                    }
                }
                // Reached when the canceler is unavailable, could not be created, or reports an
                // implementor not in the list.
                computedUseJavaAPI = 0;
            }
        }

        return false;
    }
}
