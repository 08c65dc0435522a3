package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * Screen contract named in FilesView's Presenter type; covers folder listing, file changes,
 * selection and dialogs.
 */
public interface FolderView extends BaseView {

    void showFolder(Folder2 f);

    void onCopySucceeded(Userboard info);

    <T> void showDialog5(T args, int requestCode, String title);

    <T> void showPrompt(T args, String title, String title2, String messageFormat);

    void showAlert(String message, String title);

    void showFolders(List<Folder2> folders);

    /**
     * Arguments match FileListAdapter.populate: hasNotCompletedItem shows the signature folder,
     * total and date feed its indicator and time.
     */
    void showContents(List<Folder2> folders, List<BinderFile> files,
                      boolean hasNotCompletedItem, boolean total, long date);

    void setLoading(boolean b);

    void replaceFolder(Folder2 old_folder, Folder2 folder2);

    void removeFolderItem(Folder2 f);

    void removeFolders(final List<Folder2> folder2s);

    void showEmptyState();

    void updateFolders(final List<Folder2> f);

    void showProgress5();

    void updateFiles(final List<BinderFile> files);

    void addFiles(final List<BinderFile> files);

    void showPages(final List<Page2> pages);

    void removeFiles(final List<BinderFile> files);

    void clearSelection();

    void showSignatureFiles(final List<SignatureFile> files);

    void onMoveSucceeded();

    void showMessage(int int1, String message);

    void onMoveFailed();

    void onCopyFailed();

    void navigateBack();

    void showEmptyView();
}
