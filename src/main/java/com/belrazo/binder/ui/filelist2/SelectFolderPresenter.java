/*
 * Contract for the folder picker's logic: it loads a binder, tracks the current folder, creates
 * folders in it and dispatches the chosen action.
 */
package com.belrazo.binder.ui.filelist2;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface SelectFolderPresenter extends Presenter<SelectFolderView, Binder2> {

    void selectFolder(Folder2 folder);

    void createFolder(String folderName);

    void performAction(Userboard binder, Bundle arguments);
}
