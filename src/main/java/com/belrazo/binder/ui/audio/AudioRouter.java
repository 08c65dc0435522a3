/*
 * Routes call audio between the earpiece, the loudspeaker, a wired headset and a Bluetooth headset
 * through one lazily created AudioRouter shared by all callers. startAudio takes voice-call audio
 * focus, sets communication mode, picks the first route and registers the inner HeadsetReceiver.
 * stopAudio releases focus, resets mode and SCO only while the phone's call state is idle, and
 * unregisters the receiver. Between those two calls, HeadsetReceiver reacts to wired plug events
 * and to the local Bluetooth broadcast sent by BluetoothAudioReceiver. startBluetooth must run
 * first for findHeadset to ever see a device, since it opens the headset profile proxy.
 */
package com.belrazo.binder.ui.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.meet.EventBus;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.util.Log;

public class AudioRouter {

    private static final String TAG = AudioRouter.class.getSimpleName();

    /**
     * Speaker choice passed to startAudio, kept so the sticky unplug broadcast delivered at
     * registration can restore it; stopAudio resets it to false.
     */
    private boolean speakerOn;
    private Context context;
    private AudioManager audioManager;
    private HeadsetReceiver headsetReceiver;
    private BluetoothAudioReceiver bluetoothRouter;
    /**
     * Set by startAudio and cleared by stopAudio, so the teardown and unregistering in stopAudio
     * run once per start.
     */
    private boolean started;

    private static AudioRouter instance;

    /**
     * Only logs focus changes; loss or regain of focus does not change mode or route.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                Log.i(TAG, "lose audio focus transient");
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                Log.i(TAG, "regain audio focus");
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                Log.i(TAG, "lose audio focus");
            }
        }
    };

    private AudioRouter() {
        context = BinderAppDelegate.getAppContext();
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        headsetReceiver = new HeadsetReceiver();
        bluetoothRouter = new BluetoothAudioReceiver();
    }

    /**
     * Creates the router on first call; every later call returns the same object, so its started
     * flag and receivers are shared by all callers.
     */
    public static AudioRouter getInstance() {
        if (instance == null) {
            instance = new AudioRouter();
        }
        return instance;
    }

    public void startBluetooth() {
        bluetoothRouter.start();
    }

    public boolean isWiredHeadsetAbsent() {
        return !audioManager.isWiredHeadsetOn();
    }

    /**
     * Switching to speaker first stops Bluetooth SCO so audio leaves the headset; switching
     * speaker off moves audio to Bluetooth when a connected headset is found, otherwise it stays
     * on earpiece or wired headset.
     */
    public void routeAudio(boolean speakerOn) {
        if (audioManager == null) {
            return;
        }
        if (speakerOn) {
            if (bluetoothRouter.findHeadset()) {
                bluetoothRouter.stopSco();
            }
            setSpeakerphone(true);
        } else {
            setSpeakerphone(false);
            if(bluetoothRouter.findHeadset()) {
                Log.i(TAG, "route audio to bluetooth");
                bluetoothRouter.routeAudioToBluetooth();
            }
        }
    }

    public boolean isSpeakerOn() {
        return audioManager.isSpeakerphoneOn();
    }

    public void startAudio(boolean speakerOn) {
        this.speakerOn = speakerOn;
        audioManager.abandonAudioFocus(null);
        requestAudioFocus(AudioManager.STREAM_VOICE_CALL);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        // Route priority: a connected Bluetooth headset wins and the speaker is forced off;
        // otherwise the requested speaker state applies only when no wired headset is plugged, so
        // a plugged headset keeps the audio.
        if (bluetoothRouter.findHeadset()) {
            setSpeakerphone(false);
            bluetoothRouter.routeAudioToBluetooth();
        } else if (!audioManager.isWiredHeadsetOn()) {
            setSpeakerphone(speakerOn);
        }
        // The system broadcast reports wired plug state and the local one carries Bluetooth
        // connect or disconnect from BluetoothAudioReceiver; both go to the same HeadsetReceiver,
        // which tells them apart by action.
        if (context != null) {
            context.registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
            LocalBroadcastManager.getInstance(context).registerReceiver(headsetReceiver, new IntentFilter("com.belrazo.binder.BLUETOOTH_ACTION"));
        }
        started = true;
    }

    public void stopAudio() {
        if (started) {
            int ret = audioManager.abandonAudioFocus(focusListener);
            Log.i(TAG, "Audio focus released a bit later: " + (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
            TelephonyManager tm = (TelephonyManager) BinderAppDelegate.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
            // While another phone call is active, mode, SCO and speaker are left as they are; the
            // receivers are still unregistered and the flags reset.
            if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                bluetoothRouter.stopSco();
                // With a wired headset plugged, the speaker is turned off so audio returns to the
                // headset.
                if (audioManager.isWiredHeadsetOn()) {
                    setSpeakerphone(false);
                }
            }
            unregisterReceivers();
            started = false;
            speakerOn = false;
        }
    }

    private void unregisterReceivers() {
        // Throwable is caught because unregistering a receiver that is not registered throws; the
        // error is only logged.
        try {
            if (context != null) {
                context.unregisterReceiver(headsetReceiver);
                LocalBroadcastManager.getInstance(context).unregisterReceiver(headsetReceiver);
            }
        } catch (Throwable e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    private void requestAudioFocus(int stream_type) {
        int ret = audioManager.requestAudioFocus(focusListener, stream_type, AudioManager.AUDIOFOCUS_GAIN);
        Log.i(TAG, "Audio focus requested: " + (ret == AudioManager.AUDIOFOCUS_REQUEST_GRANTED ? "Granted" : "Denied"));
    }

    /**
     * Every speaker change in this class passes through here, so each one also posts a StopEvent
     * on the EventBus.
     */
    private void setSpeakerphone(boolean on) {
        audioManager.setSpeakerphoneOn(on);
        EventBus.post(new EventBus.StopEvent(0x701));
    }

    /**
     * Wired plug changes only move the speaker while a VoIP provider is set and no Bluetooth
     * headset is connected, so Bluetooth keeps priority over wired events.
     */
    private class HeadsetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "AudioReceiver onReceive: intent = " + intent);
            if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
                // The extra is 0 for unplugged and 1 for plugged; a missing extra yields -1 and
                // falls to the default branch.
                int state = intent.getIntExtra("state", -1);
                switch (state) {
                    case 0:
                        Log.i(TAG, "Headset is unplugged");
                        // On unplug the speaker turns on, except for the sticky broadcast
                        // delivered at registration, which reapplies speakerOn; e.g.
                        // startAudio(false) with nothing plugged leaves the speaker off instead of
                        // forcing it on.
                        if (MeetManager.getInstance().getVoipProvider() != null && !bluetoothRouter.findHeadset()) {
                            setSpeakerphone(isInitialStickyBroadcast() ?
                                    speakerOn : true);
                        }
                        break;
                    case 1:
                        Log.i(TAG, "Headset is plugged");
                        if (MeetManager.getInstance().getVoipProvider() != null && !bluetoothRouter.findHeadset()) {
                            setSpeakerphone(false);
                        }
                        break;
                    default:
                        Log.i(TAG, "I have no idea what the headset state is");

                }
            } else if (intent.getAction().equals("com.belrazo.binder.BLUETOOTH_ACTION")) {
                // Only a connect event changes routing here; on a disconnect
                // BluetoothAudioReceiver has already stopped SCO before sending false.
                boolean hasConnected = intent.getBooleanExtra("BluetoothConnected", false);
                Log.i(TAG, "bluetooth device status is {}", hasConnected);
                if(hasConnected) {
                    if (MeetManager.getInstance().getVoipProvider() != null) {
                        bluetoothRouter.routeAudioToBluetooth();
                        setSpeakerphone(false);
                    }
                }
            }
        }
    }
}
