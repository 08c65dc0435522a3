/*
 * Declares the review presenter: a base presenter for a ReviewView and an InviteesVO model, plus
 * an org-membership check on demand.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;

public interface ReviewPresenter extends Presenter<ReviewView, InviteesVO> {
    void checkOrgMembership();
}
