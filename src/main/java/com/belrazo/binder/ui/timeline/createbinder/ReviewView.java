/*
 * Lists the screen callbacks the review presenter uses for similar binders, the default or chosen
 * category and the org-check result, on top of BaseView.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface ReviewView extends BaseView {
    void showSimilarBinders(List<Userboard> userBinders);

    void showCategory(Category2 category2);

    void onOrgCheckResult(boolean isInSameOrg, InviteesVO inviteeVO);
}
