package com.belrazo.meetsdk.session;

import com.belrazo.binder.model.service.BinderModel;
import com.belrazo.meetsdk.MeetSdk;

public interface MeetSessionContract{
    BinderModel getBinder();

    /**
     * The joined session info.
     */
    class SessionInfo{
        /**
         * The sessionId for this session
         */
        public String sessionId;
        /**
         * The topic for this session
         */
        public String topic;
        /**
         * Auto start record for this session
         */
        public boolean autoRecordEnabled;

        @Override
        public String toString() {
            // Used for logging, and prints only the shared session fields.
            return "[" +
                    "topic=" + topic +
                    " sessionId=" + sessionId +
                    " autoRecordEnabled=" + autoRecordEnabled +
                    "]";
        }
    }
    /**
     * The configuration for the joined session
     */
    class MeetConfig extends SessionInfo {
        public String originalBinderId;
        public String userId;
        public boolean callFlag;
        public boolean isCall;
        public String meetBinderId;

        @Override
        public String toString() {
                // Adds only meetBinderId. The original binder id, user id and the call flags are not
                // printed.
                return super.toString()+" meetBinderId=" + meetBinderId;
        }
    }

    /**
     * The supported recording status
     */
    enum RecordingStatus {
        /**
         * Codes are spaced by 10. fromCode matches exact values only, so 15 falls back to STOPPED.
         */
        STOPPED(0),
        STARTED(10),
        PAUSED(20),
        RESUMED(30);
        final int code;
        RecordingStatus(int code) {
            this.code = code;
        }
        public int getCode() {return code;}

        /**
         * Parse a RecordingStatus from the code
         * @param code  the recording status code.
         * @return      RecordingStatus, STOPPED if no status has the code
         */
        public static RecordingStatus fromCode(int code) {
            RecordingStatus[] allStatus = RecordingStatus.values();
            for(RecordingStatus oneStatus : allStatus){
                if(oneStatus.getCode() == code)
                    return oneStatus;
            }
            // An unknown code cannot be told apart from a real STOPPED (0) after parsing.
            return STOPPED;
        }
    }

    /**
     * The presenter and host changes of the Session
     */
    interface MeetSessionLifecycleListener {
        /**
         * The presenter changed
         */
        void onPresenterChanged();
        /**
         * The host changed
         */
        void onHostChanged();
    }

    /**
     * Session progress: up to date, elapsed time, then expired.
     */
    interface SessionEventListener {
        /**
         * Session information is up to date
         * @param sessionProvider   Current Session Manager
         */
        void onSessionUpToDate(MeetSdk sessionProvider);

        /**
         * The session has run for the given time.
         * @param sessionProvider   Current Session Manager
         * @param timeoutMS         The elapsed time, in seconds
         */
        void onSessionDurationUpdated(MeetSdk sessionProvider, long timeoutMS);

        /**
         * Session has expired
         * @param sessionProvider   Current Session Manager
         */
        void onSessionExpired(MeetSdk sessionProvider);
    }

    /**
     * The SDK will notify this session end listener when the meet is correctly ended.
     * If the session end failed, this listener will be notified back as well.
     */
    interface SessionEndListener {
        /**
         * The meet was ended successfully.
         */
        void onSessionEnded();

        /**
         * The meet failed to end.
         * @param session the failed meet.
         * @param errorCode the error code for the meet.
         * @param      errMsg  error message for this error.
         */
        void onSessionEndFailed(MeetSdk.GhostSession session, int errorCode, String errMsg);
    }
}
