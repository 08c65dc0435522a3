package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.InnerBinder;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TodoListServiceImpl implements TodoListService {
    private static final String TAG = TodoListServiceImpl.class.getSimpleName();
    private UserBinderApi binderStore;

    public TodoListServiceImpl() {
    }

    @Override
    public void init() {
        binderStore = new UserBinderManager();
    }

    @Override
    public void retrieveTodos(final Callback<List<Todo2>> callback) {
        binderStore.retrieveBinders(true, new Callback<Collection<Userboard>>() {
            @Override
            public void onCompleted(Collection<Userboard> response) {
                // A null binder collection yields an empty list, still reported as success.
                List<Todo2> todoList = new ArrayList<>();
                if (response != null) {
                    for (Userboard userBinder : response) {
                        // Skip binders with status 10 and binders without open todos.
                        if (userBinder != null && userBinder.getStatus() != 10
                                && userBinder.getTotalOpenTodos() > 0) {
                            InnerBinder innerBinder = userBinder.getInnerBinder();
                            if (innerBinder != null) {
                                List<Todo2> list = innerBinder.fetchTodos();
                                if (list != null && !list.isEmpty()) {
                                    todoList.addAll(list);
                                }
                            }
                        }
                    }
                }

                if (callback != null) {
                    callback.onCompleted(todoList);
                }
            }

            @Override
            public void onError(int errorCode, String description) {
                if (callback != null) {
                    callback.onError(errorCode, description);
                }
            }
        });
    }
}
