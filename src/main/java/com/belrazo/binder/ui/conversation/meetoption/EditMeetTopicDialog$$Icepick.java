/*
 * Saves and restores the dialog's topic in a Bundle under a key prefixed with this class name. A
 * null bundle is skipped, and topic is set before the superclass restore runs.
 */
package com.belrazo.binder.ui.conversation.meetoption;

import android.os.Bundle;

import icepick.Injector;

public class EditMeetTopicDialog$$Icepick<T extends EditMeetTopicDialog> extends Injector.Object<T> {
  private static final Injector.Helper KEYS = new Injector.Helper("com.belrazo.binder.ui.conversation.meetoption.EditMeetTopicDialog$$Icepick.");

  @Override public void restore(T target, Bundle source) {
    if (source == null) {
      return;
    }
    target.topic = KEYS.getString(source, "mTopic");
    super.restore(target, source);
  }

  @Override public void save(T target, Bundle outState) {
    super.save(target, outState);
    KEYS.putString(outState, "mTopic", target.topic);
  }
}
