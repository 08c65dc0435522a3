/*
 * Saves the fragment's meetInfo into a Bundle as a Parcelable under a key prefixed with the class
 * name, and reads it back when the fragment is recreated. restore does nothing for a null bundle,
 * and both directions also call the superclass injector.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Bundle;

import com.belrazo.binder.ui.vo.MeetInfo;
import icepick.Icepick;
import icepick.Injector;

public class MeetScheduleFragment$$Icepick<T extends com.belrazo.binder.ui.calendar.MeetScheduleFragment> extends Injector.Object<T> {
    private static final Injector.Helper stateHelper = new Injector.Helper("com.belrazo.binder.ui.calendar.MeetScheduleFragment$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.meetInfo = (MeetInfo) stateHelper.getParcelable(state, "mMeetInfo");
        super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        stateHelper.putParcelable(state, "mMeetInfo", target.meetInfo);
    }
}
