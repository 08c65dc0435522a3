/*
 * Operations a presenter uses to update the task list screen: replacing the whole list, applying
 * added, updated or removed tasks, and opening a task's details.
 */
package com.belrazo.binder.ui.todo.adapter;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.BaseView;

import java.util.List;

public interface TodoListView extends BaseView {
    public void setTodoList(List<Todo2> list);

    void showTodoDetail(Todo2 task);

    void addTodos(List<Todo2> list);

    void updateTodos(List<Todo2> list);

    void removeTodos(List<Todo2> list);
}
