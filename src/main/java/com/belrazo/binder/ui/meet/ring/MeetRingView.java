/*
 * Callbacks the presenter uses to close the ring screen or open the meet.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.ui.base.BaseView;

public interface MeetRingView extends BaseView {
    void onRingTimeout();

    void onMeetEnded();

    void openMeetScreen();

    void onUserJoined();
}
