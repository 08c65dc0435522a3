/*
 * Lets the presenter hand the screen one folder level's folders and files; either list may be
 * null.
 */
package com.belrazo.binder.ui.filelist;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SelectFilesView extends BaseView {
    void showFoldersAndFiles(List<Folder2> sortedFolders, List<BinderFile> sortedFiles);
}
