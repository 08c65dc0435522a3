package com.belrazo.binder.ui.conversation;

import android.os.Bundle;

/**
 * Saves and restores selectedTab under the key "mSelectedTab"; both methods must use the same key.
 */
public class BinderFragment$$Icepick<T extends BinderConversationFragment> extends c.b_2.b_3<T> {
	private static final c.b_2.a_2 helper = new c.b_2.a_2("com.belrazo.binder.ui.conversation.BinderFragment$$Icepick.");
    @Override
    public void restore(T target, Bundle state) {
      // A null state means nothing was saved, so the field keeps its current value.
      if (state == null) {
        return;
      }
      target.selectedTab = helper.b(state, "mSelectedTab");
      super.restore(target, state);
    }

    @Override
    public void save(T target, Bundle state) {
      // Superclass state is written first, then this field.
      super.save(target, state);
      helper.a(state, "mSelectedTab", target.selectedTab);
    }
}
