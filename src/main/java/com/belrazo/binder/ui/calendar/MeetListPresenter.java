package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;
import com.belrazo.binder.ui.base.Presenter;

import java.util.Date;

/**
 * Operations the calendar screen calls on its presenter: lifecycle start and stop, selecting a day
 * or a list header, joining and rejecting meetings, resetting selection and reading the selected
 * date.
 */
public interface MeetListPresenter extends Presenter<MeetListView, Void> {
    void start();
    void selectDay(int position, boolean clickAble);
    void joinMeet(Userboard meet);
    void rejectMeet(Userboard meet, InviteesVO invitees);
    void stop();
    void selectHeader(int position, boolean clickAble);
    void resetSelection();
    Date getDate();
}
