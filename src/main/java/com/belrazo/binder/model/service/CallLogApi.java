package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;

import java.util.List;

/**
 * interface definition of UserCallLog API
 */
public interface CallLogApi extends AsyncCallbacks {
    void refresh();

    void searchCallLogs(CallLogQuery query, AsyncCallbacks.Callback<UserCallLog> callback);

    void retrieveCallLogs(final AsyncCallbacks.Callback<List<UserCallLog>> callback);

    /**
     * updateCallLog below takes the same status plus sid and errorMessage.
     */
    void updateCallLogStatus(UserCallLog callLog, int status, final AsyncCallbacks.Callback<Void> callback);

    void updateCallLog(UserCallLog callLog, int status, String sid, String errorMessage, final AsyncCallbacks.Callback<Void> callback);

    void deleteCallLog(UserCallLog callLog, final AsyncCallbacks.Callback<Void> callback);

    void registerListener(Contact contact, CallLogListener listener);

    void unsubscribe();

    void clearCallLogs(final AsyncCallbacks.Callback<List<UserCallLog>> callback);

    public interface CallLogListener {
        void onUserCallLogsCreated(List<UserCallLog> callLogs);
        void onUserCallLogsDeleted(List<UserCallLog> callLogs);
        void onUserCallLogsUpdated(List<UserCallLog> callLogs);
    }

    /**
     * Plain holder of filters for searchCallLogs. All fields are public. Unset ints stay 0 and
     * unset strings stay null.
     */
    class CallLogQuery {
        public int startIndex;
        public int pageSize;
        public int status;
        public int sortType;
        public String keyword;
        public String userId;
        public String binderId;
        public String sessionId;

    }
}
