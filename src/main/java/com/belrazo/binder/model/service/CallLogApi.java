/*
 * Declares operations on the user's call logs: creating one from a CallLogQuery, changing its
 * status, sid and error message, deleting it, and reading the list by fetch or by subscription.
 * Results come back through AsyncCallbacks.Callback. CallLogListener, registered per Contact,
 * receives created, deleted and updated logs as lists.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

/**
 * interface definition of UserCallLog API
 */
public interface CallLogApi extends AsyncCallbacks {
    void refresh();

    /**
     * The query's fields describe the call, and the callback receives the created UserCallLog.
     */
    void createCallLog(CallLogQuery query, AsyncCallbacks.Callback<UserCallLog> callback);

    /**
     * subscribeCallLogs and fetchCallLogs both deliver a List of UserCallLog through the same
     * callback type.
     */
    void subscribeCallLogs(final AsyncCallbacks.Callback<List<UserCallLog>> callback);

    void updateCallLogStatus(UserCallLog callLog, int status, final AsyncCallbacks.Callback<Void> callback);

    /**
     * Adds a sid and an error message to what updateCallLogStatus sends for the same log.
     */
    void updateCallLog(UserCallLog callLog, int status, String sid, String errorMessage, final AsyncCallbacks.Callback<Void> callback);

    void deleteCallLog(UserCallLog callLog, final AsyncCallbacks.Callback<Void> callback);

    void registerListener(Contact contact, CallLogListener listener);

    void unsubscribe();

    void fetchCallLogs(final AsyncCallbacks.Callback<List<UserCallLog>> callback);

    public interface CallLogListener {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);
        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
        void onUserCallLogsUpdated(List<UserCallLog> callLogs);
    }

    /**
     * Plain holder of the new call log's fields for createCallLog. All fields are public. Unset
     * ints stay 0 and unset strings stay null.
     */
    class CallLogQuery {
        public int callType;
        public int callStatus;
        public int peerClientType;
        public int callClientType;
        public String boardId;
        public String sessionKey;
        public String peerUserId;
        public String peerSipAddress;

    }
}
