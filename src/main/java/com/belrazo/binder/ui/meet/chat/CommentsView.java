/*
 * Callbacks through which the chat presenter hands message lists to the screen. They cover the
 * full list on attach and three kinds of later updates driven by bus events.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.BaseView;
import com.belrazo.meetsdk.MeetParticipant2;

import java.util.List;

public interface CommentsView extends BaseView {

    void showMessages(List<MeetParticipant2> messages);
    void addMessages(List<MeetParticipant2> messages);
    void refreshMessages(List<MeetParticipant2> messages);
    void prependMessages(List<MeetParticipant2> messages);
}
