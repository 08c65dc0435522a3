/*
 * Presenter contract for the team list, adding calls for a team row being checked or unchecked.
 */
package com.belrazo.binder.ui.team;

import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.contacts.InviteContactsView;
import com.belrazo.binder.ui.vo.SortableItem;

public interface TeamListView extends Presenter<InviteContactsView, Void> {
    void onTeamChecked(SortableItem item);

    void onTeamUnchecked(SortableItem item);
}
