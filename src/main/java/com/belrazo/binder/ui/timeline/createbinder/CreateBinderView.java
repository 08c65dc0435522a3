/*
 * View contract the topic presenter drives: go back or open the next screen.
 */
package com.belrazo.binder.ui.timeline.createbinder;

import com.belrazo.binder.ui.base.BaseView;

/**
 * Enter Binder Topic
 */
public interface CreateBinderView extends BaseView {
    void navigateBack();

    void goToCoverChooser();
}
