/*
 * View contract that the page viewer presenter drives. Every method but one is a void
 * notification. getCurrentEntity returns a value, so the presenter can ask which file or page is
 * on screen. Failures and messages arrive as an int error code plus a message string. The dialog
 * methods take the text and two more strings for the positive and negative choices.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View side of the page viewer: the pages shown, signing steps, share and download results,
 * copy and to-do results, and confirmation dialogs.
 */
public interface PageViewView extends BaseView {
    void refreshPageTitle();

    void onTodoCreated();

    void onPageCopied();

    void onAssigneeChanged();

    void onFileCopied();

    EntityBase getCurrentEntity();

    void onActionFailed();

    void hideComments();

    void finishEditing();

    void onSigneeOrderSaved();

    void onSignatureFileDeleted();

    void startSignEditing();

    void showEntities(List<EntityBase> entities);

    void showSignature(SignatureFile signature);

    /**
     * showBinderFileDialog and showPageDialog take the same strings and differ only in whether a
     * file or a page is the subject.
     */
    void showBinderFileDialog(BinderFile fileVO, String text, String onPositiveClick, String onNegativeClick);

    void openSignAtFile(SignatureFile signature);

    void confirmRotatePage(Page2 page);

    void showPageDialog(Page2 pageVO, String text, String onPositiveClick, String onNegativeClick);

    void showMessage(int errorCode, String message);

    void showSignatureFileDeleted(SignatureFile signature);

    void onVectorDownloaded(Page2 page, String content);

    /**
     * The view performs the download itself from the URL, with subPath naming where the result is
     * stored.
     */
    void downloadFile(String downloadUrl, String subPath);

    void openWebNoteEditor(Page2 page, String content);

    void showWarning(int errorCode, String message);

    void updateUIForSign(boolean isMySignDone);

    void moveToPage(Page2 page);

    void onTodoCreateFailed(int errorCode, String message);

    void onPageCopyFailed(int errorCode, String message);

    void startAssigningSigners(SignatureFile signature);

    void showEntity(EntityBase entity);

    void onFileCopyFailed(int errorCode, String message);

    void showSuccess(int errorCode, String message);

    void showNoteLockedDialog(int errorCode, String message);
}
