/*
 * Callback contract a binder list screen implements so a presenter can push invitees, connection
 * status, categories and full or incremental binder changes into it.
 */
package com.belrazo.binder.ui.timeline;

import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface BinderListView extends BaseView {
    void showInvitees(InviteesVO invitees);
    void showBinders(List<Userboard> binders);
    /**
     * The status arrives as a raw int whose values are set by the caller.
     */
    void showConnectionStatus(int status);
    void showCreatedBinders(List<Userboard> binders);
    void showUpdatedBinders(List<Userboard> binders);
    void showDeletedBinders(List<Userboard> binders);
    void showAcceptedBinder(Userboard binder);
    void showCategories(List<Category2> categories);
    void showMeetBinder(Userboard binder);
    void showBinderSettings(Userboard binder);
}
