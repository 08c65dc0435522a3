package com.belrazo.binder.ui.base;

/**
 * What every screen offers its presenter: a progress indicator and a place to show an error.
 */
public interface BaseView {

    void showProgress();

    void hideProgress();

    void showError(String errorMsg);
}
