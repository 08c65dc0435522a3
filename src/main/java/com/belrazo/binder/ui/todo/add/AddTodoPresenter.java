package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface AddTodoPresenter extends Presenter<AddTodoView, Userboard> {

    /**
     * name arrives already trimmed from the input.
     */
    void addTodo(String name);

}
