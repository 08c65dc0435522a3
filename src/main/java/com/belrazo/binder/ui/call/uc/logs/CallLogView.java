/*
 * Screen contract the presenter drives: a full list, incremental add, update and remove, three
 * empty or error states, and two ways to start a call.
 */
package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Call;

import java.util.List;

public interface CallLogView extends BaseView {
    void showEmptyCallLogs();

    void showSipNotConfigured();

    void showConnectFailed();

    void showDisconnectedEmpty();

    void showCallLogs(List<Call> callLogs);

    void addCallLogs(List<Call> callLogs);

    void updateCallLogs(List<Call> callLogs);

    void removeCallLogs(List<Call> callLogs);

    void callContact(User contact);

    void callNumber(String number);
}
