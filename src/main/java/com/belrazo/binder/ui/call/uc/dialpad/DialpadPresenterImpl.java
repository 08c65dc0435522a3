package com.belrazo.binder.ui.call.uc.dialpad;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.CallLogApi;
import com.belrazo.binder.model.service.CallLogManager;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.viewmodel.MatchedContactVO;
import com.belrazo.binder.ui.call.ContactManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Searches the digits typed on the dial pad in the contacts and in the call logs, and places a
 * call to a number, with its contact when one is known and can be called.
 */
public class DialpadPresenterImpl implements DialpadPresenter, CallLogApi.CallLogListener {
    private static final String TAG = DialpadPresenterImpl.class.getSimpleName();

    private DialpadCallListener view;
    private CallLogApi callLogService;
    /**
     * The call logs by call id, filled by the retrieval and kept up to date by the listener.
     */
    private final Map<String, UserCallLog> callLogs = new LinkedHashMap<>();

    @Override
    public void bindModel(Void model) {
        ContactManager.getInstance().init();
        Contact owner = MyProfileInteractorImpl.getInstance().getOwner();
        if (owner != null) {
            callLogService = new CallLogManager();
            callLogService.registerListener(owner, this);
            callLogService.subscribeCallLogs(new AsyncCallbacks.Callback<List<UserCallLog>>() {
                @Override
                public void onCompleted(List<UserCallLog> logs) {
                    onUserCallLogsCreated(logs);
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "retrieveCallLogs(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    @Override
    public void attachView(DialpadCallListener view) {
        this.view = view;
    }

    @Override
    public void detachView() {
        this.view = null;
    }

    @Override
    public void destroy() {
        ContactManager.getInstance().release();
        if (callLogService != null) {
            callLogService.unsubscribe();
            callLogService = null;
        }
        synchronized (callLogs) {
            callLogs.clear();
        }
    }

    @Override
    public void search(final String keyword, final AsyncCallbacks.Callback<List<MatchedContactVO>> callback) {
        if (view != null) {
            view.onSearchStarted();
        }
        ContactManager.getInstance().searchContacts(keyword, new AsyncCallbacks.Callback<List<MatchedContactVO>>() {
            @Override
            public void onCompleted(List<MatchedContactVO> contacts) {
                List<MatchedContactVO> result = new ArrayList<>();
                if (contacts != null) {
                    result.addAll(contacts);
                }
                addCalledContacts(keyword, result);
                if (view != null) {
                    view.onSearchFinished();
                }
                if (callback != null) {
                    callback.onCompleted(result);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                if (view != null) {
                    view.onSearchError(message);
                }
                if (callback != null) {
                    callback.onError(errorCode, message);
                }
            }
        });
    }

    /**
     * Adds the contacts of the call logs whose number holds the keyword, each contact once.
     */
    private void addCalledContacts(String keyword, List<MatchedContactVO> result) {
        List<UserCallLog> logs;
        synchronized (callLogs) {
            logs = new ArrayList<>(callLogs.values());
        }
        for (UserCallLog log : logs) {
            String number = log.getPeerSipAddress();
            if (TextUtils.isEmpty(number) || !number.contains(keyword)) {
                continue;
            }
            Contact contact = TextUtils.isEmpty(log.getPeerUserId())
                    ? ContactManager.getInstance().findUserByPhone(number)
                    : ContactManager.getInstance().findUserById(log.getPeerUserId());
            if (contact != null && !contains(result, contact)) {
                result.add(new MatchedContactVO(contact));
            }
        }
    }

    private static boolean contains(List<MatchedContactVO> contacts, Contact contact) {
        for (MatchedContactVO c : contacts) {
            if (TextUtils.equals(c.getObjectId(), contact.getObjectId()) && TextUtils.equals(c.getItemId(), contact.getItemId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void dial(String number, Contact callee) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        if (callee == null) {
            callee = ContactManager.getInstance().findUserByPhone(number);
        }
        // A contact that cannot be called through UC is left out; the number is still called.
        if (!CallManager.getInstance().canCallContact(callee)) {
            callee = null;
        }
        if (view != null) {
            view.placeCall(callee, number);
        }
    }

    @Override
    public void onUserCallLogsCreated(List<UserCallLog> logs) {
        if (logs == null) {
            return;
        }
        synchronized (callLogs) {
            for (UserCallLog log : logs) {
                callLogs.put(log.getCallId(), log);
            }
        }
    }

    @Override
    public void onUserCallLogsUpdated(List<UserCallLog> logs) {
        onUserCallLogsCreated(logs);
    }

    @Override
    public void onUserCallLogsDeleted(List<UserCallLog> logs) {
        if (logs == null) {
            return;
        }
        synchronized (callLogs) {
            for (UserCallLog log : logs) {
                callLogs.remove(log.getCallId());
            }
        }
    }
}
