package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Todo2;

import java.util.List;

/**
 * init must run before retrieveTodos, which uses the store that init creates.
 */
public interface TodoListService extends AsyncCallbacks {
    void init();

    void retrieveTodos(Callback<List<Todo2>> callback);
}
