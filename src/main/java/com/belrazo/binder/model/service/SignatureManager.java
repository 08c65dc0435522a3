package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;

import java.util.List;

/**
 * Signature files, pages and signers. Results come back through Callback or StatusCallback.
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
    void loadSignatures(AsyncCallbacks.Callback<List<SignatureFile>> cb);
    void loadSignaturesOf(Folder2 folder, AsyncCallbacks.Callback<List<BinderFile>> cb);
    void setSignatureTime(BinderFile sig, long time);
    void attachSignature(BinderFile file, StatusCallback sc);
    void linkSignatures(List<BinderFile> files, List<Page2> pages, StatusCallback sc);

    void removeSignature(BinderFile file, AsyncCallbacks.Callback<Void> cb);
    void renameSignature(BinderFile sig, String name, AsyncCallbacks.Callback<Void> cb);

    void signDocument(Folder2 folder, StatusCallback sc);
    void deleteSignatures(List<BinderFile> files, AsyncCallbacks.Callback<Void> cb);
    void sendSignatures(List<BinderFile> files, Folder2 folder, Userboard member,
                        AsyncCallbacks.Callback<Void> cb);
    void assignSignatures(List<BinderFile> files, Userboard board, Folder2 folder,
                          AsyncCallbacks.Callback<Void> cb);
    void renameSignatures(List<BinderFile> signatures, String name, AsyncCallbacks.Callback<Void> cb);
    void setSignaturesOwner(List<BinderFile> signatures, String signerId, Folder2 folder, AsyncCallbacks.Callback<Void> cb);
    void clearSignatures();
    void clearPages(List<Page2> pages, AsyncCallbacks.Callback<Void> cb);
    void renamePages(List<Page2> pages,String name, AsyncCallbacks.Callback<Void> cb);
    /**
     * The parameter order differs from assignPages: the signer comes before the member here. The
     * types differ, so a swap fails to compile.
     */
    void submitPages(List<Page2> pages, Folder2 signer, Userboard member, boolean isAnnotateCoordinate,
                         boolean sendNow, String des, AsyncCallbacks.Callback<Void> cb);
    void assignPages(List<Page2> pages, Userboard member, Folder2 signer, boolean isAnnotateCoordinate,
                         boolean sendNow, AsyncCallbacks.Callback<Void> cb);

    //get list of signer
    void loadSignerList(Folder2 folder, AsyncCallbacks.Callback<List<Folder2>> cb);

    //set signer name and is required or not
    void setSignerName(Folder2 signer, String name, AsyncCallbacks.Callback<Void> cb);
    void setSignerRequired(Folder2 signer, boolean required, AsyncCallbacks.Callback<Void> cb);

    //search for signee
    void findSigner(String name, Folder2 signerFolder, AsyncCallbacks.Callback<Folder2> cb);

    //create signature request with selected file , page and signer
    void createSignatureRequest(List<Folder2> signerList,
                                List<BinderFile> files,
                                List<Page2> pages,
                                List<String> declineValues,
                                String msg,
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
    void sendSignatureRequest(Binder2 binder, FileFolderListener l, FolderSubscriptionListener subListener);

}
