package com.belrazo.binder.ui.call;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for a call screen, where T is the view and V the model, which starts a new call or
 * joins the existing one.
 */
public interface CallPresenter<T extends BaseView, V> extends Presenter<T, V> {

    void startCall();

    void joinCall();
}
