/*
 * Saves and restores a BinderFragment's expanded flag under "mIsExpanded" through the Icepick
 * helper, chaining to the parent class's saved state.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import icepick.Icepick;
import icepick.Injector;

public class BinderFragment$$Icepick<T extends BinderFragment> extends BinderConversationFragment$$Icepick<T> {
	private static final Injector.Helper helper = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");
    @Override
    public void restore(T target, Bundle state) {
      // A null bundle skips super.restore as well, so parent fields are also left untouched.
      if (state == null) {
        return;
      }
      target.expanded = helper.getBoolean(state, "mIsExpanded");
      super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
      super.save(target, state);
      helper.putBoolean(state, "mIsExpanded", target.expanded);
    }
}
