/*
 * Presenter contract for the dial-in screen, adding a dial action for a chosen number.
 */
package com.belrazo.binder.ui.meet.dialin;

import com.belrazo.binder.ui.base.Presenter;

public interface DialInPresenter extends Presenter<DialInView, Void> {

    /**
     * Dial in
     * @param number
     */
    void dial(String number);

}
