/*
 * Contract for the binder picker presenter: load the binder list, post a chosen binder's action,
 * and create a binder from a name.
 */
package com.belrazo.binder.ui.selectbinder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface BinderSelectPresenter extends Presenter<BinderSelectView, Void> {
    void loadBinders();

    void postBinderAction(Userboard binder, Bundle arguments);

    void searchBinder(String topic);
}
