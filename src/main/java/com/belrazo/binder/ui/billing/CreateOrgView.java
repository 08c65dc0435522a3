/*
 * Screen callbacks for org creation: show the chosen invitees and react once invitations succeed.
 */
package com.belrazo.binder.ui.billing;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface CreateOrgView extends BaseView {

    void showInvitees(List<SortableItem<?>> invitees);

    void onInvited();
}
