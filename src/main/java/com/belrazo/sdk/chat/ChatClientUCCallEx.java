/*
 * Declares call handling: starting a call with a user or a PBX number, joining, rejecting or
 * cancelling a call, with started or joined sessions delivered as UCCallSession through callbacks.
 * A CallEventListener receives lists of received or updated calls.
 */
package com.belrazo.sdk.chat;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.UCCallSession;
import com.belrazo.sdk.meet.model.Call;

import java.util.List;

public interface ChatClientUCCallEx {
    void setCallEventListener(CallEventListener listener);

    void startCall(User user, AsyncCallbacks.Callback<UCCallSession> apiCallback);

    void startPBXCall(String number, AsyncCallbacks.Callback<UCCallSession> apiCallback);

    void joinCall(Call call, AsyncCallbacks.Callback<UCCallSession> apiCallback);

    /**
     * Unlike the other methods, this takes a numeric call id and has no callback.
     */
    void cancelCall(int callID);

    void rejectCall(Call call, AsyncCallbacks.Callback<Void> apiCallback);

    interface CallEventListener {
        void onCallsReceived(List<Call> calls);

        void onCallsUpdated(List<Call> calls);
    }
}
