/*
 * Lets the presenter open email verification or close the invitation screen.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.BaseView;

public interface JoinBusinessOrgView extends BaseView {
    void showEmailVerification();

    void close();
}
