/*
 * Callbacks the invite presenter makes on its screen: showing added or removed invitees, toggling
 * the main action, reporting team and invite results, and opening the review list; progress calls
 * come from BaseView.
 */
package com.belrazo.binder.ui.invitation;

import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.ArrayList;

public interface InviteView extends BaseView{
    void onInviteeAdded(SortableItem contact);
    void onInviteeRemoved(SortableItem contact);
    void setActionVisible(boolean bVisible);
    void onTeamCreated(UserGroup team);
    void onTeamCreateFailed(int errorCode);
    void onInvitesSent();
    void onInviteFailed(int errorCode);
    void openInviteeList(ArrayList<Object> inviteeList, InviteesVO invitees);
}
