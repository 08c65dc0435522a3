/*
 * Presenter for the agent list view that adds a download-link click action.
 */
package com.belrazo.binder.ui.agent;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.base.Presenter;

public interface AgentLoginPresenter extends Presenter<AgentListView, Contact> {
    void onDownloadLinkClicked();
}
