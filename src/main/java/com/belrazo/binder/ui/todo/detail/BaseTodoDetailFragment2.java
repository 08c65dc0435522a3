package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.base.PresenterSupportFragment;
import com.belrazo.util.Log;

/**
 * Base todo detail fragment which contains todo information
 * and has an instance of the {@link Todo2} and its {@link Binder2}
 */

public class BaseTodoDetailFragment2<P extends Presenter> extends PresenterSupportFragment<P> {
    private static final String TAG = BaseTodoDetailFragment2.class.getSimpleName();
    protected String todoId;
    protected String todoObjectId;
    protected String binderId;

    protected Todo2 binderTodo;
    protected Binder2 binder;
    protected boolean canWrite;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() must be non-null here. A key that is missing leaves the matching id null
        // rather than failing.
        todoId = getArguments().getString("todo_id");
        todoObjectId = getArguments().getString("todo_object_id");
        binderId = getArguments().getString("binder_id");

        binderTodo = new Todo2();
        binderTodo.setItemId(todoId);
        binderTodo.setObjectId(todoObjectId);

        binder = new Binder2();
        binder.setObjectId(binderId);

        // canWrite is read once, from a binder whose only set field is its object id, and nothing
        // in this class refreshes it.
        this.canWrite = binder.isOpenAccess();
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", todoId, todoObjectId, binderId, canWrite);
    }
}
