package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;
import icepick.Icepick;
import icepick.Injector;

public class TodoDetailFragment$$Icepick<T extends com.belrazo.binder.ui.todo.detail.TodoDetailFragment> extends Injector.Object<T> {
    private static final Injector.Helper HELPER = new Injector.Helper("com.belrazo.binder.ui.todo.detail.TodoDetailFragment$$Icepick.");
    @Override public void restore(T target, Bundle state) {
        // A null bundle means there is no saved state, so the fields keep their current values.
        if (state == null) return;
        target.todoId = HELPER.getString(state, "mTodoId");
        target.todoObjectId = HELPER.getString(state, "mTodoObjectId");
        target.binderId = HELPER.getString(state, "mBinderId");
        super.restore(target, state);
    }

    @Override public void save(T target, Bundle state) {
        super.save(target, state);
        HELPER.putString(state, "mTodoId", target.todoId);
        HELPER.putString(state, "mTodoObjectId", target.todoObjectId);
        HELPER.putString(state, "mBinderId", target.binderId);
    }
}
