/*
 * Presenter contract for a ringing call bound to a Call model, adding rejection.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.sdk.meet.model.Call;

public interface CallPresenter extends Presenter<CallView, Call> {
    void reject();
}
