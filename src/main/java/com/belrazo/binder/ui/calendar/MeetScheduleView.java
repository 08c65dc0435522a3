package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.vo.MeetInfo;

import java.util.List;

/**
 * Adds to MeetScheduleView2 the calls the schedule presenter makes. The presenter checks for a
 * null view before most of them.
 */
public interface MeetScheduleView extends MeetScheduleView2 {
    void showEditing();

    void setSaveEnabled(boolean enabled);

    void showStartMeet();

    void showError(int errCode, String errMsg);
    void showMeetInfo(MeetInfo meetInfo, boolean updated);
    void showMembers(List<BinderMember> members);

    void hideLoading();

    void showThumbnail(String path);
    void showThumbnailError();

    /**
     * Receives the session id from onMeetStarted.
     */
    void openMeet(String meetId);

    void showRemovingMember();
    void showMemberRemoved();
}
