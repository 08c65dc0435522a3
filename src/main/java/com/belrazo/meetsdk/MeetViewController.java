package com.belrazo.meetsdk;

import android.support.v4.app.Fragment;

public interface MeetViewController {

    /**
     * Reports readiness or failure of the view itself, apart from the per-call Callbacks.
     */
    interface MeetViewListener {
        void onViewReady(MeetViewController controller);

        void onViewError(MeetViewController controller, MeetError error);
    }

    /**
     * Get the {@link Fragment} of this MeetViewController, to be added via {@link android.support.v4.app.FragmentManager FragmentManager}.
     *
     * @return Fragment.
     */
    Fragment getFragment();

    /**
     * @param callback with MeetError if failed.
     */
    void expand(Callback<Void> callback);

    /**
     * @param callback with MeetError if failed.
     */
    void showRoster(Callback<Void> callback);
}
