package com.belrazo.sdk.meet;

import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.CallState;
import com.belrazo.sdk.meet.model.Meet;

/**
 * Specified interface for 1:1 Audio Call.
 */
public interface AudioCallSession extends CallSession {

    /**
     * Receives call state changes, meet start and session end for this 1:1 audio call.
     */
    void setEventListener(EventListener listener);

    CallState getCallState();

    /**
     * This method returns the peer associated with this call session.
     *
     * @return The associated peer.
     */
    User getPeer();

    Meet getMeet();


    /**
     * Callbacks for a 1:1 audio call's state, its meet, and its end.
     */
    interface EventListener {
        void onCallStateChanged(CallState state);

        void onMeetStarted(AudioCallSession call, MeetSession meet);

        void onCallSessionEnded(AudioCallSession call);
    }

}
