/*
 * Presenter contract for the meet screen: bound with the initial invitees, attached to a
 * JoinMeetView, then asked to start a meet with the form's values.
 */
package com.belrazo.binder.ui.calendar;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.SortableItem;

import java.util.List;

public interface JoinMeetPresenter extends Presenter<JoinMeetView, List<EntityVO>> {
    void startMeet(String topic, Userboard userBinder, String agenda, boolean isAutoRecordChecked, List<SortableItem<?>> invitees);
}
