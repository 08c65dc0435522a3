/*
 * Contract for calling a user or joining a meet, each returning the resulting AudioCallSession
 * through a callback, and for cancelling a request identified by its callback hash.
 */
package com.belrazo.binder.ui.call;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.model.Meet;

public interface CallStarter {

    void cancelCall(int callbackHash);

    void callUser(User user, AsyncCallbacks.Callback<AudioCallSession> callback);

    void joinMeet(Meet meet, AsyncCallbacks.Callback<AudioCallSession> callback);
}
