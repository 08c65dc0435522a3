package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.session.MeetSessionManager;

public abstract class MeetSdk {

    /**
     * No ended state exists; ending and closing arrive as onSessionReconnectFailed and onSessionEnded
     * instead.
     */
    public enum SessionState {
        None,
        Started,
        Paused,
    }

    /**
     * Every callback passes the MeetSdk so one listener can serve several sessions.
     */
    public interface MeetSessionListener {
        void onSessionStartReconnecting(MeetSdk meet);

        void onSessionReconnected(MeetSdk meet);

        void onSessionReconnectFailed(MeetSdk meet);

        void onSessionEnded(MeetSdk meet);

        void onRecordingStateChanged(MeetSdk meet, SessionState state);

        void onRosterEnter(MeetSdk meet, MeetMember memmber);

        void onRosterLeave(MeetSdk meet, MeetMember memmber);

        void onRosterUpdate(MeetSdk meet, MeetMember memmber);

        void onMediaTypeChanged(MeetSdk meet, MediaType type);
    }

    /**
     * Available media types in a meeting.
     */
    public enum MediaType {
        Chat,
        Audio,
        Video,
        ScreenShare,
        FilePresenting,
    }

    /**
     * Not static, so creating one needs an enclosing MeetSdk instance.
     */
    public class SessionInfo {
        public String sessionName;
        public String sessionUrl;
    }

    public static class GhostSession {
        public boolean isHost;
        public long enqueueTime; // the time when it was enqueued
        public String sessionId;

        /**
         * The meetId argument is stored as sessionId.
         */
        public GhostSession(boolean isHost, long enqueueTime, String meetId) {
            this.isHost = isHost;
            this.enqueueTime = enqueueTime;
            this.sessionId = meetId;
        }

        /**
         * Equality compares isHost and sessionId; two null sessionIds count as equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            GhostSession that = (GhostSession) o;

            if (isHost != that.isHost) return false;
            return sessionId != null ? sessionId.equals(that.sessionId) : that.sessionId == null;

        }

        @Override
        public int hashCode() {
            int result = (isHost ? 1 : 0);
            result = 31 * result + (sessionId != null ? sessionId.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "GhostSession{" +
                    "mIsHost=" + isHost +
                    ", mEnqueueTime=" + enqueueTime +
                    ", mSessionId='" + sessionId + '\'' +
                    '}';
        }
    }

    private static boolean initialized;

    /**
     * Initialize Belrazo MeetSDK, must be initialized before loading and using MeetSDK.
     *
     * @param application Application where Belrazo MeetSDK will be used.
     * @throws Exception throw an exception while failed to initialize MeetSDK.
     */
    public static void initialize(Application application) throws Exception {
        // The thread check runs before setup. initialized becomes true only if neither call
        // throws.
        MeetSessionManager.checkMainThread();
        MeetSessionManager.getInstance().initialize(application);
        initialized = true;
    }
}
