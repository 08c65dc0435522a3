package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.BelrazoSdk.ProgressHandler;
import com.belrazo.isdk.BelrazoSdk.ResponseHandler;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TodoServiceImpl implements TodoManager2 {
    private static final String TAG = TodoServiceImpl.class.getSimpleName();
    private BelrazoSdk client;
    private Binder2 binder;
    /**
     * Set by init and cleared by cleanup. Update events that arrive while it is null still change
     * the cache, but no listener is called.
     */
    private TodoListener listener;
    private Map<String, Todo2> todoCache;
    /**
     * Request id of the open subscription, or null when none is open; unsubscribe uses it to
     * unregister.
     */
    private String requestId;

    public TodoServiceImpl() {
        todoCache = new HashMap<String, Todo2>();
        client = SdkProvider.getSdk();
    }

    @Override
    public void init(Binder2 binder, TodoListener listener) {
        this.binder = binder;
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        unsubscribe();
        listener = null;
    }

    @Override
    public void loadTodos(final AsyncCallbacks.Callback<List<Todo2>> callback) {
        // Any earlier subscription is closed first, so at most one stays registered and requestId
        // names that one.
        unsubscribe();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The handler is registered under the new id before sendLongRequest is called, so replies
        // for that id already have a handler.
        client.registerSubscribeListener(requestId, new ProgressHandler() {
            @Override
            public void onResponse(JsonResponse response, String id) {
                // Responses carry change operations and are routed to the listener, not to
                // callback.
                handleTodoUpdates(response);
            }

            @Override
            public void onProgress(JsonResponse response, String id) {
                // Each progress reply is parsed as the full id list and handed to the loadTodos
                // callback.
                handleTodoList(response, callback);
            }
        });
        req.setRequestId(requestId);
        req.setObjectId(binder.getObjectId());
        // Marks this request as a subscription, unlike the one-shot request built in
        // retrieveAllTodos.
        req.setSubscribed(true);
        req.putData("property", "todos");
        Log.i(TAG, "subscribe(), req={}", req);
        client.sendLongRequest(req);
    }

    @Override
    public void retrieveAllTodos(final AsyncCallbacks.Callback<List<Todo2>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("property", "todos");
        Log.i(TAG, "retrieveAllTodoList(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleTodoList(response, callback);
            }
        });
    }

    @Override
    public void createTodo(String title, String description,
            final AsyncCallbacks.Callback<Todo2> callback) {
        // A null or empty title throws at once instead of being reported through callback.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }
        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binder.getObjectId());
        req.putData("name", title);
        // note is left out for an empty description rather than being sent blank.
        if (!StringUtils.isEmpty(description)) {
            req.putData("note", description);
        }
        Log.i(TAG, "createTodo(), req={}", req);
        client.sendRequestWithHandler(req, new ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType status = response.getResultType();
                if (status == ResultType.SUCCESS) {
                    Todo2 todo = null;
                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("todo_id");
                        todo = new Todo2();
                        todo.setItemId(id);
                        todo.setObjectId(binder.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveTodo(Todo2 todo, Todo2 nextTodo, final AsyncCallbacks.Callback<Void> callback) {
        if (todo == null) {
            Log.w(TAG, "moveTodo(), <todo> cannot be null");
        } else {
            JsonRequest req = new JsonRequest("BOARD_REORDER_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(binder.getObjectId());
            req.putData("src_todo", todo.getItemId());
            // nextTodo's id is sent as before_todo; when nextTodo is null, the key is left out.
            if (nextTodo != null) {
                req.putData("before_todo", nextTodo.getItemId());
            }
            Log.i(TAG, "moveTodo(), req={}", req);
            client.sendRequestWithHandler(req, new ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    ResultType status = response.getResultType();
                    if (status == ResultType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }
    }

    private void handleTodoList(JsonResponse response,
                                final AsyncCallbacks.Callback<List<Todo2>> callback) {
        ResultType status = response.getResultType();
        if (status == ResultType.SUCCESS) {
            List<Todo2> todoList = new ArrayList<Todo2>();
            String[] todoIds = response.getStringArray("data");
            if (todoIds != null) {
                for (String todoId : todoIds) {
                    Todo2 todo = todoCache.get(todoId);
                    if (todo == null) {
                        todo = new Todo2();
                        todo.setItemId(todoId);
                        todo.setObjectId(binder.getObjectId());
                        todoCache.put(todoId, todo);
                    }
                    todoList.add(todo);
                }
            }
            if (callback != null) {
                callback.onCompleted(todoList);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void handleTodoUpdates(JsonResponse response) {
        ResultType status = response.getResultType();
        if (status == ResultType.SUCCESS) {
            // Each list stays null until its first entry, so groups with no entries allocate
            // nothing.
            List<Todo2> updatedList = null;
            List<Todo2> addedList = null;
            List<Todo2> deletedList = null;
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> todosData = data.getDataList("todos");
                if (todosData != null) {
                    for (JsonData todoData : todosData) {
                        String todoId = todoData.getString("id");
                        String op = todoData.getString("operation");
                        if ("ADD".equals(op)) {
                            Todo2 todo = todoCache.get(todoId);
                            if (todo == null) {
                                todo = new Todo2();
                                todo.setItemId(todoId);
                                todo.setObjectId(binder.getObjectId());
                                todoCache.put(todoId, todo);
                            }
                            if (addedList == null) {
                                addedList = new ArrayList<Todo2>();
                            }
                            addedList.add(todo);
                        } else if ("UPDATE".equals(op)) {
                            Todo2 todo = todoCache.get(todoId);
                            if (todo != null) {
                                if (updatedList == null) {
                                    updatedList = new ArrayList<Todo2>();
                                }
                                updatedList.add(todo);
                            }
                        } else if ("DELETE".equals(op)) {
                            Todo2 todo = todoCache.remove(todoId);
                            if (todo != null) {
                                if (deletedList == null) {
                                    deletedList = new ArrayList<Todo2>();
                                }
                                deletedList.add(todo);
                            }
                        }
                    }
                }
            }
            if (listener != null) {
                if (addedList != null && !addedList.isEmpty()) {
                    listener.onTodosAdded(addedList);
                }
                if (updatedList != null && !updatedList.isEmpty()) {
                    listener.onTodosUpdated(updatedList);
                }
                if (deletedList != null && !deletedList.isEmpty()) {
                    listener.onTodosDeleted(deletedList);
                }
            }
        }
    }

    /**
     * With no open subscription this does nothing; otherwise it unregisters the id and clears it,
     * so a second call does nothing.
     */
    private void unsubscribe() {
        if (!StringUtils.isEmpty(requestId)) {
            client.unregisterLongRequest(requestId);
            requestId = null;
        }
    }
}
