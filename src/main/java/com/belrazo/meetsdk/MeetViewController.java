package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

public interface MeetViewController {

    /**
     * Reports readiness or failure of the view itself, apart from the per-call Callbacks.
     */
    interface MeetViewListener {
        void onScreenShareStopped(MeetViewController controller);

        void onScreenShareDisconnected(MeetViewController controller, MeetError error);
    }

    /**
     * Get the {@link Fragment} of this MeetViewController, to be added via {@link android.support.v4.app.FragmentManager FragmentManager}.
     *
     * @return Fragment.
     */
    Fragment createFragment();

    /**
     * Stop this share.
     * @param callback with MeetError if failed.
     */
    void stop(Callback<Void> callback);

    /**
     * End this share, taking the presenter role first if needed.
     * @param callback with MeetError if failed.
     */
    void forceEnd(Callback<Void> callback);
}
