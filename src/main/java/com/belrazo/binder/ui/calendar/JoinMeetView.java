/*
 * Callbacks the meet presenter uses to drive its screen: invitee lists, a network error, opening
 * the live meet, closing.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface JoinMeetView extends BaseView {

    void hideKeyboardAndFinish();

    void addInvitees(List<SortableItem<?>> emails);

    void openMeetScreen();

    void updateInvitees(List<SortableItem<?>> inviteeList);

    void showNetworkError();
}
