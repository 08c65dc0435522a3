/*
 * View side of page selection: besides BaseView's calls, it receives a folder's sub-folders and
 * files to show, and either list may be null.
 */
package com.belrazo.binder.ui.filelist;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface SelectPageView extends BaseView {
    public void showFoldersAndFiles(List<Folder2> subFolders, List<BinderFile> subFiles);
}
