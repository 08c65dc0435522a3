package com.belrazo.binder.ui.call.uc.dialpad;

import com.belrazo.binder.model.entity.Contact;

/**
 * What the dial pad's presenter reports to its screen.
 */
public interface DialpadCallListener {
    /**
     * The callee is null when the number belongs to no known contact.
     */
    void placeCall(Contact callee, String number);

    void onSearchStarted();

    void onSearchFinished();

    void onSearchError(String errorMsg);
}
