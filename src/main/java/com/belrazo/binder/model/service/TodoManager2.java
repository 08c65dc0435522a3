package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;

import java.util.List;

public interface TodoManager2 extends AsyncCallbacks {
    void clearTodos();

    void loadTodos(AsyncCallbacks.Callback<List<Todo2>> cb);

    void loadCompletedTodos(AsyncCallbacks.Callback<List<Todo2>> cb);

    /**
     * dueDate is passed as a String.
     */
    void createTodo(String title, String dueDate, AsyncCallbacks.Callback<Todo2> cb);

    void updateTodo(Todo2 todo, Todo2 newTodoProps, AsyncCallbacks.Callback<Void> cb);

    void subscribeTodos(Binder2 binder, TodoListener l);

    interface TodoListener {
        void onTodosAdded(List<Todo2> todos);

        void onTodosUpdated(List<Todo2> todos);

        void onTodosDeleted(List<Todo2> todos);
    }
}
