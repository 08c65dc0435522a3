/*
 * Creates an array of ViewGroups for a given Context.
 */
package com.belrazo.binder.ui.contacts2;

import android.content.Context;
import android.view.ViewGroup;

public interface ViewGroupFactory {
    public ViewGroup[] createViewGroups(Context context);
}
