/*
 * Starts the ring screen for an incoming meet and records which board is ringing, through one
 * lazily created shared instance. startRing filters out disabled ring calls, boards that are not
 * meets, and meets the user owns before navigating. The ring activity sets and clears the last
 * ring board.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.callback.FeatureConfig;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.util.Log;

public class RingCallManager {
    private static final String TAG = RingCallManager.class.getSimpleName();
    /**
     * Volatile so the double-checked creation in getInstance gives other threads a fully built
     * object.
     */
    private static volatile RingCallManager instance = null;

    /**
     * Volatile so a value written on one thread is seen by reads on others.
     */
    private volatile Userboard lastRingMeet;

    private RingCallManager() {

    }

    public static RingCallManager getInstance() {
        if (instance == null) {
            synchronized (RingCallManager.class) {
                if (instance == null) {
                    instance = new RingCallManager();
                }
            }
        }
        return instance;
    }

    /**
     * Rings only when ringCallEnabled is on, the board is a meet and this user is not its owner.
     * Meets with API call enabled ring as UC.
     */
    public void startRing(Userboard meet) {
        if (!FeatureConfig.getInstance().getMeetOptions().ringCallEnabled) {
            Log.w(TAG, "startRing: ring call is disabled!");
            return;
        }

        if (meet == null || !meet.isMeet()) {
            Log.w(TAG, "startRing: not a meet");
            return;
        }

        if (meet.isOwner()) {
            Log.w(TAG, "startRing: you are meet host");
            return;
        }

        // A board with API call enabled rings as UC; any other board rings as NORMAL.
        RingType type = meet.isApiCallEnabled() ? RingType.UC : RingType.NORMAL;
        Navigator.navigateToRing(BinderAppDelegate.getAppContext(), meet, type);
    }

    public Userboard getLastRingMeet() {
        return lastRingMeet;
    }

    public void setLastRingMeet(Userboard meet) {
        Log.i(TAG, "setLastRingCall: meet={}", meet);
        this.lastRingMeet = meet;
    }

    public enum RingType {
        NORMAL, UC
    }
}
