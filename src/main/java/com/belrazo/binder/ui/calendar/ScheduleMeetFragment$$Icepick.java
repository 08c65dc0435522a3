package com.belrazo.binder.ui.calendar;

import android.os.Bundle;

import com.belrazo.binder.ui.vo.MeetInfo;

public class ScheduleMeetFragment$$Icepick<T extends com.belrazo.binder.ui.calendar.ScheduleMeetFragment> extends c.b_2.b_3<T> {
    private static final c.b_2.a_2 stateHelper = new c.b_2.a_2("com.belrazo.binder.ui.calendar.ScheduleMeetFragment$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        // With no saved bundle, nothing is restored and the super restore is skipped.
        if (state == null) {
            return;
        }
        // The key "mMeetInfo" must match the one used in save, or the field comes back unset.
        target.meetInfo = (MeetInfo) stateHelper.d(state, "mMeetInfo");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        stateHelper.a(state, "mMeetInfo", target.meetInfo);
    }
}
