package com.belrazo.binder.ui.todo.adapter;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.TodoListService;
import com.belrazo.binder.model.service.TodoListServiceImpl;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.ui.base.BasePresenter;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

public class TodoListPresenterImpl extends BasePresenter<TodoListView, Userboard> implements TodoListPresenter {

    private static final String TAG = TodoListPresenterImpl.class.getSimpleName();

    /**
     * Created in bindModel and set to null in destroy; processEvent checks it for null so bus
     * events arriving after destroy are ignored.
     */
    TodoListService listInteractor;

    BinderApi createTodoActionInteractor() {
        return new TodoManager();
    }

    TodoListService createListInteractor() {
        return new TodoListServiceImpl();
    }

    @Override
    public void bindModel(Userboard data) {
        // Must run before attachView, which calls init on this service; the bus registration here
        // pairs with the unregister in destroy.
        this.listInteractor = createListInteractor();

        BusProvider.getBus().register(this);
    }

    private void loadTodosExcluding(final String todoItemId, final String todoBinderId) {
        showProgress();

        listInteractor.retrieveTodos(new AsyncCallbacks.Callback() {
            @Override
            public void onCompleted(Object response) {
                handleTodos((List<Todo2>) response);
            }

            private void handleTodos(List<Todo2> response) {
                Log.i(TAG, "onCompleted called with: response = {}", response);
                if (!TextUtils.isEmpty(todoItemId) && !TextUtils.isEmpty(todoBinderId)) {
                    // Exclude the specified todo
                    for (Todo2 todo : response) {
                        if (TextUtils.equals(todo.getItemId(), todoItemId) && TextUtils.equals(todo.getBinderId(), todoBinderId)) {
                            response.remove(todo);
                            // Stopping right after remove avoids continuing a for-each over a list
                            // that was just changed, which for standard Java lists throws
                            // ConcurrentModificationException.
                            break;
                        }
                    }
                }
                // Progress is hidden whether or not a view is attached, while the list is
                // delivered only if the view is still there.
                hideProgress();

                if (view != null) {
                    view.setTodoList(response);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, message);

                // On failure the view gets no new list, only the error message.
                hideProgress();

                showError(message);
            }
        });
    }

    private void loadAllTodos() {
        loadTodosExcluding(null, null);
    }

    @Override
    public void attachView(TodoListView view) {
        super.attachView(view);

        // bindModel must have run before this, since listInteractor is created there; init is
        // repeated on every attach before the load.
        this.listInteractor.init();

        // Load all todos
        loadAllTodos();
    }

    @Override
    public void destroy() {
        super.destroy();

        BusProvider.getBus().unregister(this);

        // Clean up created interactor
        if (listInteractor != null) {
            this.listInteractor = null;
        }
    }

    @Override
    public void setTaskChecked(Todo2 binderTodo, boolean isCompleted) {
        Log.i(TAG, "completeTodo called with: binderTodo = {}, isCompleted = {}", binderTodo, isCompleted);
        if (view != null) {
            view.showProgress();
        }

        // Each call builds its own interactor and issues subscribeTodo and markCompleted on it in
        // that order.
        BinderApi interactor = createTodoActionInteractor();

        // Passed no callback, so nothing here waits for it before markCompleted is issued.
        interactor.subscribeTodo(binderTodo, null);

        // Then set the completion state
        interactor.markCompleted(isCompleted, createCallback(Void.class, TAG));
    }

    @Override
    public void setTaskFlagged(Todo2 binderTodo, boolean isFlag) {
        Log.i(TAG, "flagTodo called with: binderTodo = {}, isFlag = {}", binderTodo, isFlag);
        if (view != null) {
            view.showProgress();
        }

        BinderApi interactor = createTodoActionInteractor();

        interactor.subscribeTodo(binderTodo, null);

        // Then do flag/unflag action
        interactor.markFlagged(isFlag, createCallback(Void.class, TAG));
    }

    @Override
    public void openTodo(Todo2 binderTodo) {
        TaggedRequest actionEvent = new TaggedRequest(108);
        actionEvent.setTag(binderTodo);

        Bundle args = new Bundle();
        args.putInt("arg_start_from_tag", 1);
        actionEvent.setArguments(args);

        BusProvider.getBus().post(actionEvent);

        if (view != null) {
            view.showTodoDetail(binderTodo);
        }
    }

    @Override
    public void reorderTodo(Todo2 moveTodo, Todo2 nextTodo) {
    }

    @Subscribe
    public void processEvent(TaggedRequest event) {
        // Drops null events and any event arriving after destroy has nulled the service.
        if (listInteractor != null && event != null) {
            switch (event.getId()) {
                case 171:
                    if (listInteractor instanceof TodoManager2) {
                        // TodoManager2, do nothing
                    } else {
                        // Otherwise query the todos again, excluding the given item
                        Bundle args = event.getArguments();
                        // A missing ItemId or BinderId key gives null here, in which case the
                        // reload shows the full list.
                        String itemId = args.getString("ItemId");
                        String binderId = args.getString("BinderId");
                        loadTodosExcluding(itemId, binderId);
                    }
                    break;
            }
        }
    }
}
