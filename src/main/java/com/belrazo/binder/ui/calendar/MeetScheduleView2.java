package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

/**
 * <pre>
 * Define abstract view to schedule a Meet
 */
public interface MeetScheduleView2 extends BaseView {

    /**
     * to show meet info after the view is attached to the presenter.
     * @param meet meet info object
     */
    void showScheduleForm(Userboard binder, MeetInfo meet, String availableCalls);

    /**
     * Open meet after schedule success.
     * @param binder
     */
    void openMeet(Userboard binder);

    /**
     * to notify view that schedule finished.
     */
    void onScheduleFinished();

    /**
     * Called with the invitee list carried by a bus event with id 105. The list is passed on
     * exactly as the event source holds it.
     */
    void updateInvitees(List<SortableItem<?>> list);
}
