/*
 * Declares the screen operations MeetSchedulePresenter calls beyond those of MeetScheduleView2:
 * errors, delete prompts, members, calendar sync, recording actions and opening a started session.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

public interface MeetScheduleView extends MeetScheduleView2 {
    void showMeetInProgress();

    void showAutoRecording(boolean on);

    void confirmDeleteMeet();

    void showError(int errCode, String errMsg);
    void updateCalendarEvent(MeetInfo meetInfo, boolean updateCalendar);
    void showMembers(List<BinderMember> members);

    void openRecording();

    void shareRecordingLink(String link);
    void showShareLinkError();

    /**
     * Receives the session id once a scheduled meet has started.
     */
    void openMeet(String meetId);

    void showCopyingRecording();
    void showRecordingCopied();
}
