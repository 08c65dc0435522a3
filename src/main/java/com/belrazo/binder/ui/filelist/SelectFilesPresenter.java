/*
 * Calls the select-files screen makes on its presenter: choose which folder's contents to list,
 * and submit the chosen rows with the screen's arguments.
 */
package com.belrazo.binder.ui.filelist;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.files.FileSection;

import java.util.List;

public interface SelectFilesPresenter extends Presenter<SelectFilesView, Binder2> {

    void setCurrentFolder(Folder2 folder);

    void submitActions(List<FileSection> files, Bundle args);
}
