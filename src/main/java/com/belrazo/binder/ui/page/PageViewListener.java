package com.belrazo.binder.ui.page;

/**
 * A simple listener to handle the events from page view
 */

public interface PageViewListener {

    /**
     * The coordinates are whole pixels.
     */
    void onPointChanged(int x, int y);

    void onElementSelected(String pageId);

    void onStart();

    void onStop();
}
