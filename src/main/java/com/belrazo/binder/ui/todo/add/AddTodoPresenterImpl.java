package com.belrazo.binder.ui.todo.add;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.binder.model.service.TodoServiceImpl;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.util.Log;

public class AddTodoPresenterImpl extends BasePresenter<AddTodoView, Userboard> implements AddTodoPresenter {

    private static final String TAG = AddTodoPresenterImpl.class.getSimpleName();

    private TodoManager2 interactor;
    private Userboard binder;

    TodoManager2 createInteractor() {
        return new TodoServiceImpl();
    }

    @Override
    public void bindModel(Userboard data) {
        this.binder = data;
        this.interactor = createInteractor();

        // Subscribe todos
        this.interactor.init(this.binder.getInnerBinder(), null);
    }

    @Override
    public void destroy() {
        super.destroy();

        // Clean up created interactor
        if (interactor != null) {
            this.interactor = null;
        }
    }

    @Override
    public void addTodo(String name) {
        Log.i(TAG, "addTodo called with: name = {}", name);
        // Relies on bindModel having run, since interactor is created there; the second createTodo
        // argument is passed as null.
        interactor.createTodo(name, null, new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleTodo((Todo2) response);
            }

            private void handleTodo(Todo2 response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                showError(message);
            }
        });
    }

}
