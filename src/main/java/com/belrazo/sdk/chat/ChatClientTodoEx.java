package com.belrazo.sdk.chat;

import android.support.v4.app.Fragment;

import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.binder.model.service.AsyncCallbacks;

import java.util.List;

/**
 * completeTodo and flagTodo set the given state rather than toggling it, so both true and false
 * are valid requests.
 */
public interface ChatClientTodoEx {
    List<Todo> getAssignToMeTodos();

    void completeTodo(Todo todo, boolean complete, AsyncCallbacks.Callback<Void> apiCallback);

    void flagTodo(Todo todo, boolean flag, AsyncCallbacks.Callback<Void> apiCallback);

    void deleteTodo(Todo todo, AsyncCallbacks.Callback<Void> apiCallback);

    Fragment createTodoDetailFragment(Todo todo, TodoDetailActionListener actionListener);

    /**
     * Passed to createTodoDetailFragment to receive the fragment's close event.
     */
    interface TodoDetailActionListener {
        void onClose();
    }
}
