package com.belrazo.binder.ui.todo.detail.activity;

import com.belrazo.binder.model.entity.ChatMessage;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.Presenter;

public interface CommentPresenter extends Presenter<CommentView, Todo2> {

    void updateComment(ChatMessage comment, String updatedTxet);

    void deleteComment(final ChatMessage comment);

    void createComment(String comment);
}
