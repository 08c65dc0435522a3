package com.belrazo.binder.ui.conversation.settings;

import android.os.Bundle;

import icepick.Injector;

public class ConversationSettingsFragment$$Icepick<T extends ConversationSettingsFragment> extends Injector.Object<T> {
    private static final Injector.Helper KEYS = new Injector.Helper("com.belrazo.binder.ui.conversation.settings.ConversationSettingsFragment$$Icepick.");

    /**
     * A null state means nothing was saved, so the target keeps its current title.
     */
    @Override public void restore(T target, Bundle state) {
        if (state == null) {
            return;
        }
        target.title = KEYS.getString(state, "mCoverPath");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        // Superclass state is written first; the title then goes under the "mCoverPath" key that
        // restore reads.
        super.save(target, state);
        KEYS.putString(state, "mCoverPath", target.title);
    }
}
