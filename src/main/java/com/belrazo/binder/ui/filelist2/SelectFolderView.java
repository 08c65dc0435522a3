/*
 * Callbacks through which the folder-picking presenter pushes to the screen the current folder,
 * its subfolders and files, newly added folders, and a folder to move into.
 */
package com.belrazo.binder.ui.filelist2;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SelectFolderView extends BaseView {

    void onFoldersLoaded(List<Folder2> folders);

    void onFolderLoaded(Folder2 folder);

    void onFolderChanged(Folder2 oldFolder, Folder2 newFolder);

    void onFoldersAndFilesLoaded(List<Folder2> subFolders, List<BinderFile> subFiles);

    void onFolderSelected(Folder2 folder);
}
