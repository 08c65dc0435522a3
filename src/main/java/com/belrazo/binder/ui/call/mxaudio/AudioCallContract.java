/*
 * Declares the presenter contract for the audio call view, which is bound with InitParams holding
 * the peer user and the meet.
 */
package com.belrazo.binder.ui.call.mxaudio;

import com.belrazo.binder.ui.call.CallPresenter;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;

public interface AudioCallContract extends CallPresenter<AudioCallView, AudioCallContract.InitParams> {

    class InitParams {

        public User user;
        public Meet meet;
    }
}
