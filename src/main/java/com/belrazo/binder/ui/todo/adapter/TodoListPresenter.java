/*
 * Declares the actions the task list fragment forwards to its presenter (flagging, checking,
 * opening and reordering tasks), on top of the base Presenter contract.
 */
package com.belrazo.binder.ui.todo.adapter;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.Presenter;

public interface TodoListPresenter extends Presenter<TodoListView, Userboard> {
    public void setTaskFlagged(Todo2 task, boolean flagged);

    public void setTaskChecked(Todo2 task, boolean bChecked);

    public void openTodo(Todo2 todoItem);

    void reorderTodo(Todo2 moveTodo, Todo2 nextTodo);
}
