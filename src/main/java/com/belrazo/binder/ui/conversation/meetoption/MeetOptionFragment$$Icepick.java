/*
 * Saves and restores MeetOptionFragment's selectAll flag and savedTopic string in a Bundle, under
 * keys prefixed with this class name. Restore leaves both fields unchanged when the bundle is null
 * and sets them before the superclass restore; save calls the superclass first.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.os.Bundle;

import icepick.Injector;

public class MeetOptionFragment$$Icepick<T extends MeetOptionFragment> extends Injector.Object<T> {
  private static final Injector.Helper KEYS = new Injector.Helper("com.belrazo.binder.ui.conversation.meetoption.MeetOptionFragment$$Icepick.");

  @Override public void restore(T target, Bundle source) {
    if (source == null) {
      return;
    }
    target.selectAll = KEYS.getBoolean(source, "mIsSelectedAll");
    target.savedTopic = KEYS.getString(source, "mTopic");
    super.restore(target, source);
  }

  @Override public void save(T target, Bundle outState) {
    super.save(target, outState);
    KEYS.putBoolean(outState, "mIsSelectedAll", target.selectAll);
    KEYS.putString(outState, "mTopic", target.savedTopic);
  }
}
