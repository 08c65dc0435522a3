package com.belrazo.binder.ui.call;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.base.Presenter;

/**
 * Presenter for a call screen, where T is the view and V the model, with showing and hiding of the
 * in-call controls.
 */
public interface CallPresenter<T extends BaseView, V> extends Presenter<T, V> {

    void showCallControls();

    void hideCallControls();
}
