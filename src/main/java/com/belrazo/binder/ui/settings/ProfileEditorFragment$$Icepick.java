/*
 * Copies ProfileEditorFragment's photoTakenPath into and out of a Bundle with Icepick's
 * Injector.Helper under the key "mPhotoTakenPath". This lets a pending camera file path outlive
 * recreation of the fragment.
 */
package com.belrazo.binder.ui.settings;

import android.os.Bundle;
import icepick.Icepick;
import icepick.Injector;

public class ProfileEditorFragment$$Icepick<T extends ProfileEditorFragment> extends Injector.Object<T> {
    private static final Injector.Helper HELPER = new Injector.Helper("com.belrazo.binder.ui.settings.ProfileEditorFragment$$Icepick.");

    @Override
    public void restore(T target, Bundle state) {
        // With a null Bundle nothing is restored, including the superclass part.
        if(state != null) {
            target.photoTakenPath = HELPER.getString(state, "mPhotoTakenPath");
            super.restore(target, state);
        }
    }

    @Override
    public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.putString(state, "mPhotoTakenPath", target.photoTakenPath);
    }
}
