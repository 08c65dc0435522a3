/*
 * Call screen view that can also report a failed outgoing call.
 */
package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.call.CallView;

public interface UCCallView extends CallView {
    void showCallFailed();
}
