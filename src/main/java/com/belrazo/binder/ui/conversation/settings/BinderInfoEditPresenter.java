/*
 * The calls the edit screen makes on its presenter: three edits pushed to the binder and one read
 * of its description.
 */
package com.belrazo.binder.ui.conversation.settings;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface BinderInfoEditPresenter extends Presenter<BinderInfoEditView, Userboard> {
    void setDescription(String newDescription);

    void setName(String newName);

    void setCover(String coverPath);

    String getDescription();
}
