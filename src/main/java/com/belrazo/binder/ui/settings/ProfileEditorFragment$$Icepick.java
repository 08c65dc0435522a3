package com.belrazo.binder.ui.settings;

import android.os.Bundle;

public class ProfileEditorFragment$$Icepick<T extends ProfileEditorFragment> extends c.b_2.b_3<T> {
    private static final c.b_2.a_2 HELPER = new c.b_2.a_2("com.belrazo.binder.ui.settings.ProfileEditorFragment$$Icepick.");

    /**
     * Null state leaves photoTakenPath untouched; otherwise this field is set before the
     * superclass restore runs, under the key written in save.
     */
    @Override
    public void restore(T target, Bundle state) {
        if(state != null) {
            target.photoTakenPath = HELPER.c(state, "mPhotoTakenPath");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.a(state, "mPhotoTakenPath", target.photoTakenPath);
    }
}
