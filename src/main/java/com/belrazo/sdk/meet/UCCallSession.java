package com.belrazo.sdk.meet;

import com.belrazo.sdk.meet.model.Call;

public interface UCCallSession extends CallSession {
    /**
     * Set the call session event listener, which is used to receive the call session event.
     *
     * @param listener the call session event listener.
     */
    void setEventListener(EventListener listener);

    Call getCall();

    /**
     * onMeetStarted hands over both the UC call session and the new MeetSession, so a handler can
     * move from the call to the Meet. The reconnect and end callbacks carry only the call session.
     */
    interface EventListener {
        /**
         * The callback when the call session is started.
         *
         * @param callSession the UC call session info.
         * @param meetSession the Meet session info.
         */
        void onMeetStarted(UCCallSession callSession, MeetSession meetSession);

        /**
         * The callback when the call session is going to be reconnecting.
         *
         * @param callSession the UC call session info.
         */
        void onCallSessionReconnecting(UCCallSession callSession);

        /**
         * The callback when the call session is re-connected successfully.
         *
         * @param callSession the UC call session info.
         */
        void onCallSessionReconnected(UCCallSession callSession);

        /**
         * The callback when the call session is re-connected failed.
         *
         * @param callSession the UC call session info.
         */
        void onCallSessionReconnectFailed(UCCallSession callSession);

        /**
         * The callback when the call session is ended.
         *
         * @param callSession the UC call session info.
         */
        void onCallSessionEnded(UCCallSession callSession);
    }


}
