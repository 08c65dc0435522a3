/*
 * Contract for a feedback presenter that submits a category and a message.
 */
package com.belrazo.binder.ui.settings;

import com.belrazo.binder.ui.base.Presenter;

public interface FeedbackPresenter extends Presenter<FeedbackView, Void> {

    void sendFeedback(String category, String message);

}
