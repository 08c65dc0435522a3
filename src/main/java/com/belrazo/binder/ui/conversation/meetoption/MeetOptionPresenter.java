/*
 * Contract for the meeting options presenter: it is bound to a Userboard, drives a MeetOptionView,
 * and starts a meeting with chosen invitees.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public  interface MeetOptionPresenter extends Presenter<MeetOptionView, Userboard> {

    void startMeet(String topic, List<SortableItem<?>> items, boolean selectAll);

}
