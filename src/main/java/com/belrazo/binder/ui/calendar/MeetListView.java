package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.MeetingHeader;

import java.util.Date;
import java.util.List;
import tellh.com.stickyheaderview_rv.adapter.DataBean;

/**
 * Callbacks the presenter uses to drive the calendar screen: supplying calendar days and
 * sticky-header meeting rows with a target position, redrawing them, scrolling either widget,
 * setting the title, showing host messaging or a live session, and reading back the selected date.
 */
public interface MeetListView extends BaseView {
    void showInvitees(final InviteesVO invitees);
    void openSession(String token);
    void onMeetsLoaded(final List<Userboard> meets);
    void showMeetHeaders(final List<DataBean> meets, final int position);

    void onMeetsRefreshed(final List<Userboard> meets);
    void showCalendarDays(List<MeetingHeader> days, int position);

    void scrollToMeet(int position);
    void setTitle(String title);
    void scrollToCalendarPosition(int position);
    void smoothScrollToCalendarPosition(int position);
    void refreshHeaders();
    Date getSelectedDate();
}
