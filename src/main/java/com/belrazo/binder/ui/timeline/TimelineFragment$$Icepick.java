package com.belrazo.binder.ui.timeline;

import android.os.Bundle;

import icepick.Injector;

public class TimelineFragment$$Icepick<T extends TimelineFragment> extends Injector.Object<T> {
  private static final Injector.Helper helper = new Injector.Helper("com.belrazo.binder.ui.timeline.TimelineFragment$$Icepick.");

  @Override
  public void restore(T target, Bundle state) {
    // A null bundle means nothing was saved, so the method returns without restoring this field or
    // any superclass state.
    if (state == null) return;
    target.selectedBoardId = helper.getString(state, "mSelectedBinderId");
    super.restore(target, state);

  }

  @Override
  public void save(T target, Bundle state) {
    super.save(target, state);
    helper.putString(state, "mSelectedBinderId", target.selectedBoardId);

  }
}
