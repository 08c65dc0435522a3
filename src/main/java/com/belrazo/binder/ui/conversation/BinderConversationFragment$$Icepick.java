package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import icepick.Icepick;
import icepick.Injector;

/**
 * Saves and restores selectedTab under the key "mSelectedTab"; both methods must use the same key.
 */
public class BinderConversationFragment$$Icepick<T extends BinderConversationFragment> extends Injector.Object<T> {
	private static final Injector.Helper helper = new Injector.Helper("com.belrazo.binder.ui.conversation.BinderConversationFragment$$Icepick.");
    @Override
    public void restore(T target, Bundle state) {
      // A null state means nothing was saved, so the field keeps its current value.
      if (state == null) {
        return;
      }
      target.selectedTab = helper.getInt(state, "mSelectedTab");
      super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
      // Superclass state is written first, then this field.
      super.save(target, state);
      helper.putInt(state, "mSelectedTab", target.selectedTab);
    }
}
