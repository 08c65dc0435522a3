/*
 * Connects a call-log service to a CallLogView. bindModel registers this presenter as the owner's
 * log listener. The service then pushes created, updated and deleted logs through three callbacks,
 * which maintain callsById, a cache keyed by call id, and forward the matching Call objects to the
 * view. refreshLogs decides between a setup screen, a connection-failed screen and a full load. A
 * full load empties the cache and rebuilds it from a subscribe or fetch reply. Every cache access
 * locks on the map itself, and the callbacks and the load path do no view work while no view is
 * attached.
 */
package com.belrazo.binder.ui.call.uc.logs;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.service.CallLogApi;
import com.belrazo.binder.model.service.CallLogManager;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Call;
import com.belrazo.sdk.meet.model.CallModelHelper;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
public class CallLogPresenter2 implements CallLogApi.CallLogListener, CallLogPresenter {
    private static final String TAG = CallLogPresenter2.class.getSimpleName();

    /**
     * Null until bindModel finds an owner and again after destroy; deleteLog and clearAllLogs
     * check it before use.
     */
    private CallLogApi logService;
    /**
     * Chooses between subscribeCallLogs and fetchCallLogs in loadCallLogs; destroy resets it.
     */
    private boolean subscribed;
    /**
     * Snapshot of SIP registration taken in bindModel and refreshLogs; it picks the empty screen
     * and gates loading in refreshView.
     */
    private boolean pbxConnected;

    private CallLogView view;
    /**
     * Maps call id to the Call built from that log, so repeated pushes for one id hand the view
     * the same Call instance; it also serves as the lock for all cache access.
     */
    private Map<String, Call> callsById = new HashMap<>();

    @Override
    public void bindModel(Void param) {
        // Without an owner no service is created and no listener is registered, but pbxConnected
        // and the bus registration below still happen.
        Contact user = MyProfileInteractorImpl.getInstance().getOwner();
        if (user != null) {
            logService = new CallLogManager();
            logService.registerListener(user, this);
        }
        pbxConnected = MyProfileInteractorImpl.getInstance().isSipRegistered();
        BusProvider.getBus().register(this);
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> logs) {
        synchronized (callsById) {
            if (view != null && logs != null) {
                List<Call> calls = new ArrayList<>();
                for (UserCallLog log : logs) {
                    // Only active calls for which shouldShowLog is true are kept. Any other log
                    // never enters callsById.
                    if (log.isActiveCall() && shouldShowLog(log)) {
                        // An id already cached keeps its existing Call unchanged; only unseen ids
                        // get a new Call built from this log.
                        Call call = callsById.get(log.getCallId());
                        if (call == null) {
                            call = new Call(log);
                            callsById.put(log.getCallId(), call);
                        }
                        calls.add(call);
                    }
                }
                // Called even when no log passed the filter, so the view can receive an empty
                // list.
                view.addCallLogs(calls);
            }
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> logs) {
        synchronized (callsById) {
            if (view != null && logs != null) {
                List<Call> calls = new ArrayList<>();
                for (UserCallLog log : logs) {
                    // The same filter as for created logs, so a log first seen in an update is
                    // added to the cache as well.
                    if (log.isActiveCall() && shouldShowLog(log)) {
                        Call call = callsById.get(log.getCallId());
                        if (call == null) {
                            call = new Call(log);
                            callsById.put(log.getCallId(), call);
                        }
                        calls.add(call);
                    }
                }
                view.updateCallLogs(calls);
            }
        }
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> logs) {
        synchronized (callsById) {
            if (view != null && logs != null) {
                List<Call> calls = new ArrayList<>();
                Call call;
                for (UserCallLog log : logs) {
                    // Removal goes by call id with no filter; ids that were never cached add
                    // nothing to the list sent to the view.
                    call = callsById.remove(log.getCallId());
                    if (call != null) {
                        calls.add(call);
                    }
                }
                view.removeCallLogs(calls);
                // The empty screen appears only when this removal leaves the cache empty.
                if (callsById.isEmpty()) {
                    updateEmptyState();
                }
            }
        }
    }

    /**
     * The first load retrieves logs and marks the presenter subscribed. Later loads go through
     * fetchCallLogs. Both hand the reply to handleCallLogsResponse, which rebuilds the cache
     * emptied here.
     */
    private void loadCallLogs() {
        Log.i(TAG, "loadCallLogs: mIsSubscribed={}", subscribed);

        synchronized (callsById) {
            // Clearing before the request means the reply rebuilds the cache from scratch; entries
            // pushed in between are reused by the reply.
            callsById.clear();
        }
        if (!subscribed) {
            logService.subscribeCallLogs(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    // Unchecked cast of the raw reply to a list of UserCallLog.
                    handleResponse((List) response);
                }

                public void handleResponse(List<UserCallLog> response) {
                    handleCallLogsResponse(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeCallLogs: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
            // subscribed is set when the request is sent, not when it completes, so a second load
            // before the reply takes the fetchCallLogs path.
            subscribed = true;
        } else {
            logService.fetchCallLogs(new AsyncCallbacks.Callback() {
                @Override
                public void onCompleted(Object response) {
                    handleResponse((List) response);
                }

                public void handleResponse(List<UserCallLog> response) {
                    handleCallLogsResponse(response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "retrieveCallLogs: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    private void handleCallLogsResponse(List<UserCallLog> response) {
        Log.i(TAG, "handleCallLogsResponse");
        // A null or empty reply shows the empty screen without touching the cache.
        if (response == null || response.isEmpty()) {
            updateEmptyState();
        } else {
            synchronized (callsById) {
                for (UserCallLog log : response) {
                    if (log.isActiveCall() && shouldShowLog(log)) {
                        Call call = callsById.get(log.getCallId());
                        if (call == null) {
                            call = new Call(log);
                            callsById.put(log.getCallId(), call);
                        }
                    }
                }

                // The cache can still be empty here, for example when every log in the reply is
                // inactive.
                if (callsById.isEmpty()) {
                    updateEmptyState();
                } else {
                    if (view != null) {
                        // The view gets a new list in HashMap iteration order, not reply order, so
                        // later cache changes do not alter it.
                        view.showCallLogs(new ArrayList<>(callsById.values()));
                    }
                }
            }
        }
    }

    private void updateEmptyState() {
        // With an empty list, pbxConnected true shows the plain empty screen and false shows the
        // disconnected one.
        if (pbxConnected) {
            if (view != null) {
                view.showEmptyCallLogs();
            }
        } else {
            if (view != null) {
                view.showDisconnectedEmpty();
            }
        }
    }

    @Override
    public void destroy() {
        BusProvider.getBus().unregister(this);
        if (logService != null) {
            logService.unsubscribe();
            // Nulling the service turns deleteLog and clearAllLogs into no-ops until bindModel
            // runs again.
            logService = null;
        }
        // Resetting subscribed makes the next load start with subscribeCallLogs again.
        subscribed = false;
    }

    @Override
    public void attachView(CallLogView view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void deleteLog(Call call) {
        if (logService != null) {
            // Deletion requests go out without a completion callback, and the cache is left for
            // onUserCallLogsDeleted to prune.
            logService.deleteCallLog(CallModelHelper.getCallLog(call), null);
        }

        synchronized (callsById) {
            // The loop only reads the map, so iterating its key set while holding the lock does
            // not modify it.
            Set<String> keys = callsById.keySet();
            Call cached;
            for (String key : keys) {
                cached = callsById.get(key);
                if (cached != null && cached.isSame(call)) {
                    if (logService != null) {
                        logService.deleteCallLog(CallModelHelper.getCallLog(cached), null);
                    }
                }
            }
        }
    }

    @Override
    public void clearAllLogs() {
        synchronized (callsById) {
            // The cache is cleared and the empty screen is shown right away, whatever the refresh
            // later delivers.
            callsById.clear();
        }
        if (logService != null) {
            logService.refresh();
        }
        updateEmptyState();
    }

    @Override
    public void dialCall(Call call) {
        if (call == null) {
            Log.w(TAG, "makeCall: no call object");
            return;
        }

        // Example: peerUserId "u1" with an empty number calls the contact; "u1" with number "100"
        // dials "100"; both empty only logs a warning.
        String peerUserId = call.getPeerUserId();
        String number = call.getPeerSipNumber();
        Log.i(TAG, "makeCall: peerUserId={}", peerUserId);
        Log.i(TAG, "makeCall: number={}", number);

        User peer;
        // The contact is looked up by user id when StringUtils.isEmpty(peerUserId) is false, otherwise by number.
        if (!StringUtils.isEmpty(peerUserId)) {
            peer = ChatClientImpl.getInstance().getContactWithUserId(peerUserId);
        } else {
            // The lookup result may be null, and it is passed on as is.
            peer = ChatClientImpl.getInstance().getContactWithNumber(number);
        }

        Log.i(TAG, "makeCall: contact={}", peer);
        if (!StringUtils.isEmpty(peerUserId) && TextUtils.isEmpty(number)) {
            view.callContact(peer);
        } else if (!StringUtils.isEmpty(number)) {
            view.callNumber(number);
        } else {
            Log.w(TAG, "makeCall: call failed!");
        }
    }

    @Override
    public void refreshLogs() {
        Log.i(TAG, "retry: mIsPBXConnected={}", pbxConnected);
        // The log line above prints the old value; the fresh registration state is read before
        // refreshView uses it.
        pbxConnected = MyProfileInteractorImpl.getInstance().isSipRegistered();
        refreshView();
    }

    private void refreshView() {
        if (view != null) {
            // Configuration is checked before connection, so an unconfigured client never sees the
            // connect-failed screen.
            if (!MyProfileInteractorImpl.getInstance().isSipConfigured()) {
                Log.w(TAG, "refreshView: no sip configuration!");
                view.showSipNotConfigured();
            } else if (!pbxConnected) {
                Log.w(TAG, "refreshView: failed to connect PBX!");
                view.showConnectFailed();
            } else {
                Log.i(TAG, "refreshView: show call logs");
                // Logs load only when a view is attached, SIP is configured and registration
                // succeeded.
                loadCallLogs();
            }
        }
    }

    private boolean shouldShowLog(UserCallLog log) {
        // A log shows when it has a peer user or a SIP address, the rows bindView and dialCall handle.
        return !StringUtils.isEmpty(log.getPeerUserId()) || !StringUtils.isEmpty(log.getPeerSipAddress());
    }
}
