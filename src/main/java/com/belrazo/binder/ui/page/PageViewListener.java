package com.belrazo.binder.ui.page;

/**
 * A simple listener to handle the events from page view
 */

public interface PageViewListener {

    /**
     * Both values are whole numbers: the amount loaded so far out of max.
     */
    void updateProgress(int progress, int max);

    void showBackground(String url);

    void showLoading();

    void hideLoading();
}
