/*
 * Declares what a folder screen must show in response to its presenter. This covers folder and
 * file contents and their additions, updates, replacements and removals, pages, share links and
 * link errors, downloads, copy and move results, and general or error messages. Generic methods
 * take the object a link was requested for as a type parameter, so one method can serve folders,
 * files or pages. It extends BaseView.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface FolderView extends BaseView {

    void showFolder(Folder2 f);

    void onCopySucceeded(Userboard info);

    <T> void showLinkError(T object, int code, String message);

    <T> void showShareLink(T object, String viewUrl, String pictureUrl, String downloadUrl);

    void startDownload(String downloadUrl, String subPath);

    void addFolders(List<Folder2> folders);

    /**
     * Arguments match FileListAdapter.populate: hasSignFile shows the signature folder,
     * signRequired and lastSignModifiedTime feed its indicator and time.
     */
    void showContents(List<Folder2> folders, List<BinderFile> files,
                      boolean hasSignFile, boolean signRequired, long lastSignModifiedTime);

    void setContentVisible(boolean visible);

    void replaceFolder(Folder2 oldFolder, Folder2 newFolder);

    void applyViewModeFor(Folder2 folder);

    void removeFolders(final List<Folder2> folder2s);

    void exitSelectMode();

    void updateFolders(final List<Folder2> f);

    void resortItems();

    void onFilesAdded(final List<BinderFile> files);

    void onFilesUpdated(final List<BinderFile> files);

    void showPages(final List<Page2> pages);

    void removeFiles(final List<BinderFile> files);

    void closeAddPanel();

    /**
     * Receives signature files, unlike the other list methods, which take folders or general
     * files.
     */
    void closeMenuForFiles(final List<SignatureFile> files);

    void onMoveSucceeded();

    void showMessage(int errorCode, String message);

    void onMoveFailed();

    void onCopyFailed();

    void showGenericError();

    void showFileDeletedMessage();
}
