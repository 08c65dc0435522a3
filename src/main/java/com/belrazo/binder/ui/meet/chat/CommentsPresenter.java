/*
 * Chat presenter contract: a model-less Presenter lifecycle plus sending text.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.Presenter;

public interface CommentsPresenter extends Presenter<CommentsView, Void> {
    void sendMessage(String text);
}
