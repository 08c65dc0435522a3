/*
 * View contract for a ringing call: receives state changes and can be told to close.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.sdk.meet.model.CallState;

public interface CallView extends BaseView {

    void onCallStateChanged(CallState status);

    void finishCall();
}
