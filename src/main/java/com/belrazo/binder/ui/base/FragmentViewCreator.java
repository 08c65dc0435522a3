package com.belrazo.binder.ui.base;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Supplies a view that a fragment shows as part of its own, such as a list header.
 */
public interface FragmentViewCreator {

    View createView(Fragment fragment, LayoutInflater inflater);

    /**
     * Fills the view made by createView.
     */
    void bindViews();
}
