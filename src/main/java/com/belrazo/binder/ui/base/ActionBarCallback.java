package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up the shared action bar for the screen that provided it.
 */
public interface ActionBarCallback {

    void attachActionBar(ActionBarView actionBar);
}
