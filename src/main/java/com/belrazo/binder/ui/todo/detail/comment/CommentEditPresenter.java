package com.belrazo.binder.ui.todo.detail.comment;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.Presenter;

public interface CommentEditPresenter extends Presenter<CommentEditView, Todo2> {
    void updateNote(String note);
}
