/*
 * Declares a presenter that binds to a MeetScheduleView2 with a Long argument and adds one
 * operation that schedules a meet for the given invitees and board.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

/**
 * <pre>
 * Define abstract Presenter to schedule a Meet
 *
 * </pre>
 */
public interface MeetSchedulePresenter2 extends Presenter<MeetScheduleView2, Long> {

    void scheduleMeeting(MeetInfo info, List<SortableItem<?>> invitees, Userboard binder);

}
