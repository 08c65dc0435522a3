package com.belrazo.binder.ui.todo.detail.assignee;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.Presenter;

public interface AssignPresenter extends Presenter<AssigneeView, Binder2>{
    /**
     * userObject is a BinderMember, a Team, or null for the "No one" choice.
     */
    void assignTo(Todo2 binderTodo, Contact userObject);
}
