/*
 * Presenter for the ring screen, adding one step: joining the ringing meet.
 */
package com.belrazo.binder.ui.meet.ring;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface MeetRingPresenter extends Presenter<MeetRingView, Userboard> {

    void joinMeet();
}
