/*
 * Commands to accept or refuse an organization invitation identified by its id.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface JoinBusinessOrgPresenter extends Presenter<JoinBusinessOrgView, Void> {

    void joinOrganization(String orgId);

    void declineOrganization(String orgId);

}
