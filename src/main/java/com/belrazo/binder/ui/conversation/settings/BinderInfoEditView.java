/*
 * Lets the presenter redraw the edit screen with a binder.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

public interface BinderInfoEditView extends BaseView {
    void showBinderInfo(Userboard binder);
}
