/*
 * Callbacks the presenter uses to push a loaded binder list, a newly created binder, or an error
 * to the screen.
 */
package com.belrazo.binder.ui.selectbinder;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.Collection;

public interface BinderSelectView extends BaseView {
    void showError(int code, String message);

    void showBinders(Collection<Userboard> data);

    void onBinderCreated(Userboard binder);
}
