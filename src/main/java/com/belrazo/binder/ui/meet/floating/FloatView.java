/*
 * Lists the display operations the floating meeting window offers its presenter: a title or
 * meeting ID, the peer avatar, a shared page, audio, chat-badge and recording indicators, and
 * teardown when the meeting ends.
 */
package com.belrazo.binder.ui.meet.floating;

import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Roster;
import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.meetsdk.MeetSdk;

/**
 * Interface for Float View
 */
public interface FloatView extends BaseView {
    void showTitleResource(int resId);

    void showSharingPage(Page2 page2);

    void showPeerAvatar(Roster roster);

    void updateAudioState(Roster me);

    void setBorderVisible(boolean isPresenter);

    void showSession(String topic);

    void onMeetEnded();

    void setChatBadge(int count);

    void setRecordingState(MeetSdk.SessionState state);
}
