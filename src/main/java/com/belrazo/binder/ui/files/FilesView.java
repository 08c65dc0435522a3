package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Resource;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.ui.base.Presenter;

import java.util.List;

/**
 * Presenter typed by FolderView and Binder2, carrying the file and folder actions the list screen
 * can trigger.
 */
public interface FilesView extends Presenter<FolderView, Binder2> {

    void showError(String error);

    boolean validateName(String filename, String title, String errorMessageFormat);

    void removeFileFromView(BinderFile file);

    void removeFolderFromView(Folder2 folder);

    void deleteFolder2(Folder2 f);

    boolean isEditable();

    void addPages(List<Page2> pages, String text);

    void insertPages(String title, List<Page2> pages, boolean createTodo);

    void loadEntity(String id, AsyncCallbacks.Callback<Todo2> callback);

    void showEntityItems(Todo2 todo2, List<EntityBase> entityBaseList);

    /**
     * The list actions take BinderFile lists, the type FileListAdapter.getSelectedFiles returns.
     */
    void deleteFiles2(List<BinderFile> selectedFiles);

    void copyFiles(List<BinderFile> selectedFiles);

    void moveFiles(List<BinderFile> selectedFiles,String bid);

    void downloadFiles(List<BinderFile> selectedFiles);

    void shareFiles(List<BinderFile> selectedFiles);

    void deletePages(List<Page2> pages);

    void renameFolder2(Folder2 f, String result);

    void dismiss();

    void showFile(BinderFile file);

    void shareFile(BinderFile file);

    void renameFile2(BinderFile file, String title);

    void openFolder(Folder2 f);

    void showFolderDetails(String title, Resource folder2UserInfo);

    boolean handleMenuItem(int itemId, String title);

    void refreshView();

    void showSignatureFile(SignatureFile file, String cmd);
}
