/*
 * Declares the presenter contract for a calendar meeting screen. It binds Presenter to
 * MeetScheduleView and UserBinderViewItem, and adds actions for deleting, starting and updating a
 * meet and for playing or sharing its recording.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.MeetInfo;
import com.belrazo.binder.ui.vo.SortableItem;
import com.belrazo.binder.ui.vo.UserBinderViewItem;

import java.util.List;

public interface MeetingView extends Presenter<MeetScheduleView, UserBinderViewItem> {
    void requestDeleteMeet();
    void playRecording();
    boolean isMeetInfoChanged(MeetInfo info);

    void shareRecording();
    void startMeet();
    void deleteMeet();

    /**
     * Takes the full invitee list together with separate lists of invitees to add and members to
     * remove.
     */
    void updateAndStartMeet(MeetInfo meetInfo,
                      List<SortableItem<?>> invitees,
                      List<SortableItem<?>> addInvitees,
                      List<BinderMember> removeMembers);

    /**
     * Same as updateAndStartMeet, but the meet is started only when isStartMeet is true.
     */
    void updateMeet(MeetInfo meetInfo,
                                  List<SortableItem<?>> invitees,
                                  boolean isStartMeet,
                                  List<SortableItem<?>> addInvitees,
                                  List<BinderMember> removeMembers);
}
