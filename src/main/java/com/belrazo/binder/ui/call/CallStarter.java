package com.belrazo.binder.ui.call;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.AudioCallSession;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Starts an audio call to one user or into an existing meet, and the session arrives through the
 * callback.
 */
public interface CallStarter {

    void onCallError(int errorCode);

    void callUser(User user, ApiCallback<AudioCallSession> callback);

    void joinMeet(Meet meet, ApiCallback<AudioCallSession> callback);
}
