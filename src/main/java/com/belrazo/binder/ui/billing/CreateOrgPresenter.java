/*
 * Presenter for the create-organization screen, adding one call that submits the name and
 * invitees.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface CreateOrgPresenter extends Presenter<CreateOrgView, Void> {

    void createOrg2(String orgName, List<SortableItem<?>> invitees);
}
