package com.belrazo.binder.ui.todo.detail;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.base.PresenterFragment;
import com.belrazo.util.Log;

public class BaseTodoDetailFragment<P extends Presenter> extends PresenterFragment<P> {
    private static final String TAG = BaseTodoDetailFragment.class.getSimpleName();

    protected String todoId;
    protected String todoObjectId;
    protected String binderId;

    protected Todo2 todo;
    protected Binder2 binderObject;

    protected boolean canWrite;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle. Without one, getArguments()
        // returns null and these calls throw.
        todoId = getArguments().getString("todo_id");
        todoObjectId = getArguments().getString("todo_object_id");
        binderId = getArguments().getString("binder_id");

        todo = new Todo2();
        todo.setItemId(todoId);
        todo.setObjectId(todoObjectId);
        binderObject = new Binder2();
        binderObject.setObjectId(binderId);
        canWrite = binderObject.isOpenAccess();
        Log.i(TAG, "mTodoId = {}, mTodoObjectId = {}, mBinderId = {}, mCanWrite = {}", todoId, todoObjectId, binderId, canWrite);
    }
}
