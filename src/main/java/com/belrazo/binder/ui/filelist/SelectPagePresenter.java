/*
 * Presenter for page selection that, beyond binding a binder, can switch its listing to another
 * folder.
 */
package com.belrazo.binder.ui.filelist;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.Presenter;

public interface SelectPagePresenter extends Presenter<SelectPageView, Binder2> {
    public void openFolder(Folder2 folder);
}
