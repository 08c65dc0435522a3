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

public interface FilesView extends Presenter<FolderView, Binder2> {

    void createFolder(String folderName);

    boolean delegateShareLink(String viewUrl, String pictureUrl, String downloadUrl);

    void rotateFile(BinderFile file);

    void openFolder(Folder2 folder);

    void requestFolderLink(Folder2 f);

    boolean isEditable();

    void renamePages(List<Page2> pages, String newName);

    void downloadPages(String name, List<Page2> pages, boolean original);

    void createTodo(String title, AsyncCallbacks.Callback<Todo2> callback);

    void addTodoReferences(Todo2 todo, List<EntityBase> attachments);

    void requestFilesLink(List<BinderFile> selectedFiles);

    void deleteFiles(List<BinderFile> selectedFiles);

    void mergeFiles(List<BinderFile> selectedFiles,String newName);

    /**
     * These two record the selection for a later copy or move instead of performing it directly.
     */
    void setFilesToCopy(List<BinderFile> selectedFiles);

    void setFilesToMove(List<BinderFile> selectedFiles);

    void deletePages(List<Page2> pages);

    void renameFolder(Folder2 f, String result);

    void reloadFolder();

    void requestFileLink(BinderFile file);

    void cancelUpload(BinderFile file);

    void renameFile(BinderFile file, String title);

    void deleteFolder(Folder2 f);

    void downloadResource(String name, Resource resource);

    boolean delegateLinkError(int code, String message);

    void openParentFolder();

    void declineSignature(SignatureFile file, String reason);
}
