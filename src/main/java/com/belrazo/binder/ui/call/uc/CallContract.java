/*
 * Presenter contract for a UC call screen, binding a UCCallView to CallArgs that hold the call,
 * the peer user and the peer number.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.call.CallPresenter;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Call;

public interface CallContract extends CallPresenter<UCCallView, CallContract.CallArgs> {

    class CallArgs {

        public Call call;
        public User user;
        public String peerNumber;
    }
}
