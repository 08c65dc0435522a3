package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;

import java.util.List;

/**
 * Folders, files, pages and signature files. Results come back through Callback or StatusCallback.
 */
public interface SignatureManager extends AsyncCallbacks {
    /**
     * Batches of signature files added, updated or deleted in the subscribed binder.
     */
    interface FolderSubscriptionListener {
        void onSignatureFilesAdded(List<SignatureFile> files);
        void onSignatureFilesUpdated(List<SignatureFile> files);
        void onSignatureFilesDeleted(List<SignatureFile> files);
    }
    void subscribeSignatureFiles(AsyncCallbacks.Callback<List<SignatureFile>> cb);
    void subscribeFiles(Folder2 parent, AsyncCallbacks.Callback<List<BinderFile>> cb);
    void rotateFile(BinderFile file, long degree);
    void requestFilePublicViewUrl(BinderFile file, StatusCallback sc);
    void requestPublicViewUrl(List<BinderFile> files, List<Page2> pages, StatusCallback sc);

    void cancelUploadFile(BinderFile file, AsyncCallbacks.Callback<Void> cb);
    void renameFile(BinderFile file, String newName, AsyncCallbacks.Callback<Void> cb);

    void requestFolderPublicViewUrl(Folder2 folder, StatusCallback sc);
    void deleteFiles(List<BinderFile> files, AsyncCallbacks.Callback<Void> cb);
    void moveFiles(List<BinderFile> files, Folder2 destFolder, Userboard destBinder,
                        AsyncCallbacks.Callback<Void> cb);
    void copyFiles(List<BinderFile> files, Userboard destBinder, Folder2 destFolder,
                          AsyncCallbacks.Callback<Void> cb);
    void mergeFiles(List<BinderFile> files, String newFileName, AsyncCallbacks.Callback<Void> cb);
    void copyFilesWithBinderId(List<BinderFile> files, String destBinderId, Folder2 destFolder, AsyncCallbacks.Callback<Void> cb);
    void cleanup();
    void deletePages(List<Page2> pages, AsyncCallbacks.Callback<Void> cb);
    void movePagesToNewFile(List<Page2> pages, String newFileName, AsyncCallbacks.Callback<Void> cb);
    /**
     * The parameter order differs from copyPages: the folder comes before the binder here. The
     * types differ, so a swap fails to compile.
     */
    void movePages(List<Page2> pages, Folder2 folder, Userboard binder, boolean withAnnotations,
                         boolean withComments, String newFileName, AsyncCallbacks.Callback<Void> cb);
    void copyPages(List<Page2> pages, Userboard binder, Folder2 folder, boolean withAnnotations,
                         boolean withComments, AsyncCallbacks.Callback<Void> cb);

    //get list of sub folders
    void subscribeSubFolders(Folder2 parent, AsyncCallbacks.Callback<List<Folder2>> cb);

    //rename or delete a folder
    void renameFolder(Folder2 folder, String newName, AsyncCallbacks.Callback<Void> cb);
    void deleteFolder(Folder2 folder, boolean recursively, AsyncCallbacks.Callback<Void> cb);

    //create a folder
    void createFolder(String name, Folder2 parent, AsyncCallbacks.Callback<Folder2> cb);

    //email public view urls of selected folders, files and pages
    void emailPublicViewUrl(List<Folder2> folders,
                            List<BinderFile> files,
                            List<Page2> pages,
                            List<String> emails,
                            String message,
                            AsyncCallbacks.Callback<Void> cb);


    /**
     * The order methods report a reordering of files or pages. The other methods carry batches of
     * added, updated or deleted items.
     */
    interface BinderListener {
        void onPageOrderChanged();
        void onFileOrderChanged(Folder2 folder);

        void onFilesAdded(List<BinderFile> files);
        void onFilesUpdated(List<BinderFile> files);
        void onFilesDeleted(List<BinderFile> files);

        void onPagesAdded(List<Page2> pages);
        void onPagesUpdated(List<Page2> pages);
        void onPagesDeleted(List<Page2> pages);
    }

    /**
     * An implementation must also handle every BinderListener event, not only the folder changes.
     */
    interface FileFolderListener extends BinderListener {
        void onFoldersAdded(List<Folder2> folders);
        void onFoldersUpdated(List<Folder2> folders);
        void onFoldersDeleted(List<Folder2> folders);
    }

    /**
     * Takes two separate listeners: one for folder, file and page events, one for signature-file
     * changes.
     */
    void init(Binder2 binder, FileFolderListener l, FolderSubscriptionListener subListener);

}
