package com.belrazo.sdk.chat.model;

import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;

@SuppressWarnings("unused")
public class ChatModelHelper {

    public static Userboard getUserBinderFromChat(Chat chat) {
        return chat.getBinder();
    }

    /**
     * Public bridge to the package-private getBinderTodo for callers outside this package.
     */
    public static Todo2 getBinderTodoFromTodo(Todo todo) {
        return todo.getBinderTodo();
    }
}
