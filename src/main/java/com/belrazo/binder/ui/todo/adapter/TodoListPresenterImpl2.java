package com.belrazo.binder.ui.todo.adapter;

import android.os.Bundle;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.binder.model.service.TodoServiceImpl;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;

import java.util.List;

public class TodoListPresenterImpl2 extends TodoListPresenterImpl
        implements TodoManager2.TodoListener, TodoListPresenter {
    private static final String TAG = TodoListPresenterImpl2.class.getSimpleName();
    private Userboard binder;
    private TodoManager2 loader;

    /**
     * Loader factory, called from bindModel.
     */
    TodoManager2 createLoader() {
        return new TodoServiceImpl();
    }

    @Override
    BinderApi createTodoActionInteractor() {
        return new TodoManager();
    }

    @Override
    public void bindModel(Userboard data) {
        binder = data;
        loader = createLoader();
    }

    @Override
    public void destroy() {
        view = null;
        if (loader != null) {
            loader.cleanup();
            loader = null;
        }
    }

    @Override
    public void attachView(TodoListView view) {
        this.view = view;
        Binder2 binderObject = new Binder2();
        binderObject.setObjectId(binder.getBoardId());
        loader.init(binderObject, this);
        showProgress();
        loader.loadTodos(new AsyncCallbacks.Callback<List<Todo2>>() {
            @Override
            public void onCompleted(List<Todo2> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                hideProgress();
                // destroy may clear the view before loading completes.
                if (TodoListPresenterImpl2.this.view != null) {
                    TodoListPresenterImpl2.this.view.setTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
                hideProgress();
                // On error the view's list is left unchanged; only the message is shown.
                showError(message);
            }
        });
    }

    @Override
    public void onTodosAdded(List<Todo2> todoList) {
        Log.i(TAG, "onTodoListCreated called with: todoList = {}", todoList);
        if (view != null) {
            view.addTodos(todoList);
        }
    }

    @Override
    public void onTodosUpdated(List<Todo2> todoList) {
        Log.i(TAG, "onTodoListUpdated called with: todoList = {}", todoList);
        if (view != null) {
            view.updateTodos(todoList);
        }
    }

    @Override
    public void onTodosDeleted(List<Todo2> todoList) {
        Log.i(TAG, "onTodoListDeleted called with: todoList = {}", todoList);
        if (view != null) {
            view.removeTodos(todoList);
        }
    }

    @Override
    public void reorderTodo(Todo2 moveTodo, Todo2 nextTodo) {
        Log.i(TAG, "reorderTodo called with: moveTodo = {}, nextTodo = {}", moveTodo, nextTodo);
        // Failures are only logged; the fragment's already moved list is not changed.
        loader.moveTodo(moveTodo, nextTodo, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);
            }
        });
    }

    @Override
    public void openTodo(Todo2 binderTodo) {
        // The event is posted before the view check, so bus subscribers receive it even if the
        // view is gone.
        TaggedRequest actionEvent = new TaggedRequest(108);
        actionEvent.setTag(binderTodo);
        Bundle bundle = new Bundle();
        bundle.putInt("arg_start_from_tag", 2);
        actionEvent.setArguments(bundle);
        BusProvider.getBus().post(actionEvent);
        if (view != null) {
            view.showTodoDetail(binderTodo);
        }
    }

}
