/*
 * Callbacks a feedback screen receives when sending succeeds or fails.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.BaseView;

public interface FeedbackView extends BaseView {

    void onFeedbackSent();

    void onFeedbackError(int errCode, String errMessage);
}
