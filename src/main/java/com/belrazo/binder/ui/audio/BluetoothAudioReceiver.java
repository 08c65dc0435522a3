/*
 * Tracks Bluetooth headset connection and SCO audio state and starts or stops SCO so call audio
 * can go to a headset. start registers this receiver for SCO state and headset connection
 * broadcasts and opens the HEADSET profile proxy; the proxy callback stores the BluetoothHeadset
 * that findHeadset and isHeadsetAudioConnected query. routeAudioToBluetooth starts SCO and, if
 * audio is not yet connected, schedules one retry five seconds later, which stopSco cancels.
 * onReceive keeps scoState current and, on headset connect or disconnect, reopens or tears down
 * the profile and sends the local broadcast AudioRouter listens for.
 */
package com.belrazo.binder.ui.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.util.Log;

import java.util.List;

public class BluetoothAudioReceiver extends BroadcastReceiver {

    private final static String TAG = BluetoothAudioReceiver.class.getSimpleName();

    private BluetoothAdapter adapter;
    private BluetoothHeadset headset;
    private Context context;
    private BluetoothProfile.ServiceListener profileListener;
    private AudioManager audioManager;
    private BluetoothDevice headsetDevice;
    /**
     * True while Bluetooth routing is wanted; set by routeAudioToBluetooth and cleared by stopSco,
     * so a retry that still runs afterwards returns without starting SCO.
     */
    private boolean routeToBluetooth = false;
    /**
     * Last SCO state seen in ACTION_SCO_AUDIO_STATE_UPDATED; starts as disconnected and only
     * onReceive changes it.
     */
    private int scoState = AudioManager.SCO_AUDIO_STATE_DISCONNECTED;
    /**
     * Bound to the looper of the constructing thread; runs both the routing retry and the delayed
     * connect broadcast.
     */
    private Handler handler = new Handler();
    /**
     * Single retry: does nothing if routing was cancelled or audio is already connected, and skips
     * startSco while SCO is connecting or connected so a pending link is not restarted.
     */
    private Runnable routeRetry = new Runnable() {
        public void run() {
            if (!routeToBluetooth) {
                Log.i(TAG, "[Bluetooth] No need to route to bluetooth just return.");
                return;
            }

            if (isHeadsetAudioConnected()) {
                Log.i(TAG, "[Bluetooth] Audio route ok after one interval");
            } else if (scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED && scoState != AudioManager.SCO_AUDIO_STATE_CONNECTING) {
                Log.i(TAG, "[Bluetooth] Audio route try the second time");
                startSco();
            }
        }
    };
    /**
     * Set only when the proxy callback delivers a HEADSET proxy, not when getProfileProxy is
     * requested.
     */
    private boolean profileOpened = false;

    public BluetoothAudioReceiver() {

        if (!ensureServices()) {
            Log.w(TAG, "[Bluetooth] Manager tried to init but LinphoneService not ready yet...");
        }
    }

    /**
     * Must be called before findHeadset can return true, because headset stays null until the
     * profile proxy connects.
     */
    public void start() {
        if (ensureServices()) {
            IntentFilter filterSco = new IntentFilter();
            filterSco.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
            filterSco.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            context.registerReceiver(this, filterSco);

            Log.i(TAG, "[Bluetooth] Receiver started");
            openHeadsetProfile();
        }
    }

    /**
     * Skipped once a proxy is delivered; if an earlier listener exists without a delivered proxy,
     * the old proxy is closed before a fresh listener is requested. Needs Bluetooth enabled, and
     * the proxy arrives later through the listener.
     */
    private void openHeadsetProfile() {
        if (profileOpened) {
            Log.e(TAG, "[Bluetooth] Already started, skipping...");
        } else if (adapter != null && adapter.isEnabled()) {
            if (profileListener != null) {
                Log.w(TAG, "[Bluetooth] Headset profile was already opened, let's close it");
                adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
                headset = null;
            }
            profileListener = new BluetoothProfile.ServiceListener() {
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    if (profile == BluetoothProfile.HEADSET) {
                        Log.i(TAG, "[Bluetooth] Headset connected");
                        headset = (BluetoothHeadset)proxy;
                        profileOpened = true;
                    }
                }

                public void onServiceDisconnected(int profile) {
                    if (profile == BluetoothProfile.HEADSET) {
                        // Stops SCO and drops the proxy when the headset service goes away, so
                        // later findHeadset calls report no headset.
                        stopSco();
                        headset = null;
                        profileOpened = false;
                        Log.i(TAG, "[Bluetooth] Headset disconnected");
                    }
                }
            };
            boolean success = adapter.getProfileProxy(context, profileListener, BluetoothProfile.HEADSET);
            if (!success)
                Log.e(TAG, "[Bluetooth] getProfileProxy failed !");
        } else {
            Log.w(TAG, "[Bluetooth] Interface disabled on device");
        }
    }

    /**
     * Fills adapter, context and audioManager only where still null and returns true in every
     * case; adapter stays null on devices without Bluetooth, which later checks guard against.
     */
    private boolean ensureServices() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (context == null) {
            context = BinderAppDelegate.getAppContext();
        }

        if (context != null && audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }

        return true;
    }

    /**
     * Starts SCO only when Bluetooth is on, SCO is usable outside a phone call, a connected
     * headset is found and SCO is neither on nor already connected, so repeated calls do not
     * restart a live link.
     */
    private void startSco() {
        if (adapter != null && adapter.isEnabled() && audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
            if (findHeadset() && audioManager != null && !audioManager.isBluetoothScoOn() && scoState != AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                Log.i(TAG, "[Bluetooth] SCO off, let's start it");
                audioManager.startBluetoothSco();
            }
        }
    }

    /**
     * A pending retry is removed first so at most one is queued. Since isHeadsetAudioConnected
     * also needs scoState to be connected, which only a later broadcast sets, a first call with
     * SCO idle schedules the retry.
     */
    public void routeAudioToBluetooth() {
        Log.w(TAG, "[Bluetooth] routeAudioToBluetooth");
        routeToBluetooth = true;
        ensureServices();
        handler.removeCallbacks(routeRetry);
        startSco();

        if (!isHeadsetAudioConnected()) {
            handler.postDelayed(routeRetry, 5000); // wait 5 seconds, will try again once
        }
    }

    public boolean isHeadsetAudioConnected() {
        // True only when all three agree: a proxy exists, the device picked by findHeadset has
        // audio connected, and the last broadcast SCO state is connected.
        return (headset != null && headset.isAudioConnected(headsetDevice) && scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED);
    }

    /**
     * Rescans on each call and resets headsetDevice to the first device in CONNECTED state, or
     * null if none; when Bluetooth is off, SCO is unavailable off-call or no proxy exists, it
     * returns false and leaves headsetDevice untouched.
     */
    public boolean findHeadset() {
        boolean found = false;
        ensureServices();
        if (adapter != null && adapter.isEnabled() && audioManager != null && audioManager.isBluetoothScoAvailableOffCall()) {
            if (headset != null) {
                List<BluetoothDevice> devices = headset.getConnectedDevices();
                headsetDevice = null;
                for(BluetoothDevice dev : devices) {
                    if (headset.getConnectionState(dev) == BluetoothHeadset.STATE_CONNECTED) {
                        headsetDevice = dev;
                        found = true;
                        break;
                    }
                }
                if (found) {
                    Log.i(TAG, "[Bluetooth] Headset found, bluetooth audio route available");
                } else {
                    Log.i(TAG, "[Bluetooth] No headset found, bluetooth audio route unavailable");
                }
            }
        }
        return found;
    }

    /**
     * Cancels the retry and clears the routing wish before stopping SCO, so nothing queued can
     * start SCO again.
     */
    public void stopSco() {
        handler.removeCallbacks(routeRetry);
        routeToBluetooth = false;
        if (audioManager != null) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
            Log.w(TAG, "[Bluetooth] SCO disconnected!");
        }
    }

    /**
     * Teardown after a headset disconnect: profileOpened is cleared so the next connect reopens
     * the profile; the proxy is closed only when adapter, listener and proxy all exist, but
     * headset and device are nulled in any case.
     */
    private void stop() {
        Log.w(TAG, "[Bluetooth] Stopping...");
        profileOpened = false;
        stopSco();
        if (adapter != null && profileListener != null && headset != null) {
            adapter.closeProfileProxy(BluetoothProfile.HEADSET, headset);
            profileListener = null;
        }
        headset = null;
        headsetDevice = null;
        Log.w(TAG, "[Bluetooth] Stopped!");
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED.equals(action)) {
            // A missing extra counts as disconnected.
            scoState = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, AudioManager.SCO_AUDIO_STATE_DISCONNECTED);
            if (scoState == AudioManager.SCO_AUDIO_STATE_CONNECTED) {
                Log.i(TAG, "[Bluetooth] SCO state: connected");
                // The SCO route flag is switched on only once the link reports connected.
                audioManager.setBluetoothScoOn(true);
            } else if (scoState == AudioManager.SCO_AUDIO_STATE_DISCONNECTED) {
                Log.i(TAG, "[Bluetooth] SCO state: disconnected");
                if (audioManager != null) {
                    // A disconnect also stops SCO and clears the flag, keeping AudioManager in
                    // step with the link.
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                }
            } else {
                Log.i(TAG, "[Bluetooth] SCO state: " + scoState);
            }
        } else if (intent.getAction().equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            int state = intent.getIntExtra(BluetoothHeadset.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED);
            if (state == BluetoothHeadset.STATE_CONNECTED) {
                Log.i(TAG, "[Bluetooth] BluetoothHeadset State: connected");
                openHeadsetProfile();
                // The proxy from openHeadsetProfile arrives asynchronously; the broadcast goes out
                // one second later, and AudioRouter's handler then calls routeAudioToBluetooth,
                // whose startSco needs that proxy to find the headset.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent bluetoothIntent = new Intent("com.belrazo.binder.BLUETOOTH_ACTION");
                        bluetoothIntent.putExtra("BluetoothConnected", true);
                        LocalBroadcastManager.getInstance(BluetoothAudioReceiver.this.context).sendBroadcast(bluetoothIntent);
                    }
                }, 1000);
            } else if (state == BluetoothHeadset.STATE_CONNECTING) {
                Log.i(TAG, "[Bluetooth] BluetoothHeadset State: connecting");
            } else if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                Log.i(TAG, "[Bluetooth] BluetoothHeadset State: disconnected");
                // Teardown runs before the false broadcast, so listeners see SCO stopped and the
                // proxy closed.
                stop();

                Intent bluetoothIntent = new Intent("com.belrazo.binder.BLUETOOTH_ACTION");
                bluetoothIntent.putExtra("BluetoothConnected", false);
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(bluetoothIntent);
            }
        }
    }
}
