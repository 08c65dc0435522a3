package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

/**
 * View side of the page viewer. It covers progress, retry and empty states, entity and signature
 * display, confirmation dialogs, and messages given by level or by resource id with an entity
 * title.
 */
public interface PageViewView extends BaseView {
    void showProgress6();

    void hideProgress5();

    void showEmpty();

    void onDrawStart();

    void showError();

    EntityBase getCurrentEntity();

    void onDrawCancel();

    void showDialog6();

    void showToast();

    void showRetry();

    void hideRetry();

    void finishView();

    void showEntities(List<EntityBase> entities);

    void showSignature(SignatureFile signature);

    void showBinderFileDialog(BinderFile fileVO, String text, String onPositiveClick, String onNegativeClick);

    void updateSignature(SignatureFile signature);

    void showPage(Page2 page);

    void showPageDialog(Page2 pageVO, String text, String onPositiveClick, String onNegativeClick);

    void showMessage(int level, String message);

    void hideSignature(SignatureFile signature);

    void showPageTitle(Page2 page, String title);

    void showPrompt(String prompt, String hint);

    void showPageMessage(Page2 page, String message);

    void showWarning(int resId, String entityTitle);

    void setBusy(boolean busy);

    void updatePageView(Page2 page);

    void showNotice(int resId, String entityTitle);

    void showAlert(int resId, String entityTitle);

    void removeSignature(SignatureFile signature);

    void showEntity(EntityBase entity);

    void showInfo(int resId, String entityTitle);

    void showSuccess(int resId, String entityTitle);

    void showFailure(int resId, String entityTitle);
}
