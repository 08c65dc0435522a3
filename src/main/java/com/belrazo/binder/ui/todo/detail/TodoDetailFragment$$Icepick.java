package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

public class TodoDetailFragment$$Icepick<T extends com.belrazo.binder.ui.todo.detail.TodoDetailFragment> extends c.b_2.b_3<T> {
    private static final c.b_2.a_2 HELPER = new c.b_2.a_2("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");
    @Override public void restore(T target, Bundle state) {
        // A null bundle means there is no saved state, so the fields keep their current values.
        if (state == null) return;
        target.todoId = HELPER.c(state, "mTodoId");
        target.todoObjectId = HELPER.c(state, "mTodoObjectId");
        target.binderId = HELPER.c(state, "mBinderId");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.a(state, "mTodoId", target.todoId);
        HELPER.a(state, "mTodoObjectId", target.todoObjectId);
        HELPER.a(state, "mBinderId", target.binderId);
    }
}
