package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;

import java.util.List;

public interface TodoManager2 extends AsyncCallbacks {
    void cleanup();

    void loadTodos(AsyncCallbacks.Callback<List<Todo2>> cb);

    void retrieveAllTodos(AsyncCallbacks.Callback<List<Todo2>> cb);

    /**
     * The description is sent as the to-do's note.
     */
    void createTodo(String title, String description, AsyncCallbacks.Callback<Todo2> cb);

    /**
     * The position is given by another to-do, nextTodo, rather than by an index.
     */
    void moveTodo(Todo2 todo, Todo2 nextTodo, AsyncCallbacks.Callback<Void> cb);

    void init(Binder2 binder, TodoListener l);

    interface TodoListener {
        void onTodosAdded(List<Todo2> todos);

        void onTodosUpdated(List<Todo2> todos);

        void onTodosDeleted(List<Todo2> todos);
    }
}
