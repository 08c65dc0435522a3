package com.belrazo.binder.ui.call.uc.logs;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.sdk.meet.model.Call;

/**
 * <p>
 * Definition of presenter for CallLogFragment.
 * </p>
 */
public interface CallLogPresenter extends Presenter<CallLogView, Void> {

    /**
     * Refresh the recent call logs
     */
    void refreshLogs();

    /**
     * Clear all logs
     */
    void clearAllLogs();

    /**
     * Dial the passed log
     * @param call The call log to dial
     */
    void dialCall(Call call);

    /**
     * Delete the passed call
     * @param call The call
     */
    void deleteLog(Call call);
}
