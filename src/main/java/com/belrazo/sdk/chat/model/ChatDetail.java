package com.belrazo.sdk.chat.model;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class ChatDetail {

    private final static String TAG = ChatDetail.class.getSimpleName();

    /**
     * Receives SDK File and Folder lists that setFileFolderEventListener converts from the
     * binder-level SignatureManager callbacks; it has no methods for page or order events.
     */
    interface FileFolderListener {
        void onFilesCreated(List<File> files);

        void onFilesDeleted(List<File> files);

        void onFilesUpdated(List<File> files);

        void onFoldersCreated(List<Folder> folders);

        void onFoldersDeleted(List<Folder> folders);

        void onFoldersUpdated(List<Folder> folders);
    }

    /**
     * Source of the board id used for every binder load, and of the inner binder passed to the
     * file-folder interactor.
     */
    private final Userboard userBinder;
    /**
     * Created lazily by either setTodoEventListener or getTodosList and then shared by both;
     * loadTodos dereferences it after the binder loads, so it has to be assigned before loadTodos
     * is called.
     */
    private TodoManager2 todoListInteractor;
    private TodoEventListener todoEventListener;
    /**
     * Gate for loads that have no callback: once true, loadTodos(null) skips the interactor's load
     * until a cleanup in setTodoEventListener resets it to false.
     */
    private boolean todosLoaded = false;

    public ChatDetail(Userboard userBinder) {
        this.userBinder = userBinder;
    }

    /**
     * Handles three cases. A null listener with an existing interactor cleans it up and clears the
     * loaded flag. A non-null listener creates the interactor if it is missing, or else cleans it
     * up and clears the flag, and then starts a load. A null listener with no interactor only
     * stores null.
     */
    public void setTodoEventListener(TodoEventListener eventListener) {
        Log.i(TAG, "setTodoEventListener() called with: eventListener = {}", eventListener);
        todoEventListener = eventListener;
        if (todoEventListener == null && todoListInteractor != null) {
            todoListInteractor.cleanup();
            todosLoaded = false;
        } else if (todoEventListener != null) {
            if (todoListInteractor == null) {
                todoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();
            } else {
                // Cleaning up and resetting the flag here lets the loadTodos(null) below load
                // again; without the reset, the flag left by an earlier load would make it skip.
                todoListInteractor.cleanup();
                todosLoaded = false;
            }
            // Passes no callback, so a binder-load failure is only logged and nothing reports
            // completion to the caller of this method.
            loadTodos(null);
        }
    }

    public void getTodosList(final AsyncCallbacks.Callback<List<Todo>> apiCallback) {
        Log.i(TAG, "getTodosList() called");
        // The list is created for each call, so repeated calls never add to an earlier result.
        final List<Todo> todosList = new ArrayList<>();
        if (todoListInteractor == null)
            todoListInteractor = InteractorFactory.getInstance().makeBinderTodoListInteractor();

        loadTodos(new AsyncCallbacks.Callback<List<Todo2>>() {
            @Override
            public void onCompleted(List<Todo2> todos) {
                Log.i(TAG, "getTodosList() onCompleted called.");
                for (Todo2 todo : todos) {
                    todosList.add(DataMapper.mapBinderTodoToTodo(todo));
                }
                apiCallback.onCompleted(todosList);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getTodosList() onError called with: errorCode = {}, message = {}",
                        errorCode, message);
                apiCallback.onError(errorCode, message);
            }
        });
    }

    private void loadTodos(final AsyncCallbacks.Callback<List<Todo2>> callback) {
        DataMapper.loadBinder(userBinder.getBoardId(), new AsyncCallbacks.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder2) {
                todoListInteractor.init(binder2, new TodoManager2.TodoListener() {
                    @Override
                    public void onTodosAdded(List<Todo2> todoList) {
                        // Checked on each event because setTodoEventListener can clear the
                        // listener after init has registered this adapter.
                        if (todoEventListener != null) {
                            todoEventListener.onTodosCreated(
                                    DataMapper.mapBinderTodoListToTodoList(todoList));
                        }
                    }

                    @Override
                    public void onTodosUpdated(List<Todo2> todoList) {
                        if (todoEventListener != null) {
                            todoEventListener.onTodosUpdated(
                                    DataMapper.mapBinderTodoListToTodoList(todoList));
                        }
                    }

                    @Override
                    public void onTodosDeleted(List<Todo2> todoList) {
                        if (todoEventListener != null) {
                            todoEventListener.onTodosDeleted(
                                    DataMapper.mapBinderTodoListToTodoList(todoList));
                        }
                    }
                });
                // Always load when a callback is given; without one, load only once
                if (callback != null || (callback == null && !todosLoaded)) {
                    // The flag is set on the callback path too. For example, getTodosList sets it
                    // to true; a later setTodoEventListener(listener) finds the interactor already
                    // present, cleans it up and resets the flag, so its own listener-only load
                    // still runs.
                    todoListInteractor.loadTodos(callback);
                    todosLoaded = true;
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                // When the binder fails to load, only an explicit callback hears about it; the
                // listener-only path from setTodoEventListener just logs.
                Log.e(TAG, "setTodoEventListener: loadBinder onError() called with: errorCode = {}, " +
                        "errorMsg = {}", errorCode, errorMsg);
                if (callback != null) {
                    callback.onError(errorCode, errorMsg);
                }
            }
        });
    }

    /**
     * The folder must be non-null, because the log call dereferences it before anything loads. The
     * binder is loaded first and is used only to order the steps, and then the folder's Folder2 is
     * subscribed for its files.
     */
    public void fetchFiles(final Folder folder, final AsyncCallbacks.Callback<List<File>> apiCallback) {
        Log.i(TAG, "fetchFiles() called with Folder = (), callback = {}", folder.getName(), apiCallback);
        DataMapper.loadBinder(userBinder.getBoardId(), new AsyncCallbacks.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder2) {
                InteractorFactory.getInstance().makeBinderFileFolderInteractor().subscribeFiles(
                        FolderModelHelper.getBinderFolderFromFolder(folder),
                        new AsyncCallbacks.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> response) {
                                Log.i(TAG, "fetchFiles success with file size = {}", response.size());
                                // The binder files are converted with toFiles, which keeps their
                                // order.
                                apiCallback.onCompleted(toFiles(response));
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "fetchFiles() failed with errorCode={}, message={}",
                                        errorCode, message);
                                apiCallback.onError(errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}",
                        errorCode, errorMsg);
                // A binder-load failure reaches apiCallback with the same code and message as a
                // failure of the subscription itself.
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * Follows fetchFiles, but subscribes the sub-folders of the given folder and converts them
     * with toFolders; the folder must likewise be non-null for the log call.
     */
    public void fetchFolders(final Folder folder, final AsyncCallbacks.Callback<List<Folder>> apiCallback) {
        Log.i(TAG, "fetchFolders() called with Folder = (), callback = {}", folder.getName(),
                apiCallback);
        DataMapper.loadBinder(userBinder.getBoardId(), new AsyncCallbacks.Callback<Binder2>() {
            @Override
            public void onCompleted(Binder2 binder2) {
                InteractorFactory.getInstance().makeBinderFileFolderInteractor().subscribeSubFolders(
                        FolderModelHelper.getBinderFolderFromFolder(folder),
                        new AsyncCallbacks.Callback<List<Folder2>>() {
                            @Override
                            public void onCompleted(List<Folder2> response) {
                                Log.i(TAG, "fetchFolders() success with file size = {}",
                                        response.size());
                                apiCallback.onCompleted(toFolders(response));
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(TAG, "fetchFolders() failed, errorCode={}, message={}",
                                        errorCode, message);
                                apiCallback.onError(errorCode, message);
                            }
                        });
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "fetchFolders() loadBinder() failed, errorCode={}, message={}",
                        errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }

    /**
     * A non-null listener inits a file-folder interactor on the inner binder with an adapter that
     * converts each batch of binder events. A null listener calls cleanup on an interactor from
     * the factory.
     */
    public void setFileFolderEventListener(final FileFolderListener listener) {
        Log.i(TAG, "setFileFolderEventListener called with listener = {}", listener);
        if (listener != null) {
            InteractorFactory.getInstance().makeBinderFileFolderInteractor().init(
                    userBinder.getInnerBinder(),
                    new SignatureManager.FileFolderListener() {
                        @Override
                        public void onFoldersAdded(List<Folder2> folders) {
                            Log.i(TAG, "onBinderFoldersCreated() with size = {}", folders.size());
                            listener.onFoldersCreated(toFolders(folders));
                        }

                        @Override
                        public void onFoldersUpdated(List<Folder2> folders) {
                            Log.i(TAG, "onBinderFoldersUpdated() with size = {}", folders.size());
                            listener.onFoldersUpdated(toFolders(folders));
                        }

                        @Override
                        public void onFoldersDeleted(List<Folder2> folders) {
                            Log.i(TAG, "onBinderFoldersDeleted() with size = {}", folders.size());
                            listener.onFoldersDeleted(toFolders(folders));
                        }

                        @Override
                        public void onFilesAdded(List<BinderFile> files) {
                            Log.i(TAG, "onBinderFilesCreated() with size = {}", files.size());
                            listener.onFilesCreated(toFiles(files));
                        }

                        @Override
                        public void onFilesUpdated(List<BinderFile> files) {
                            Log.i(TAG, "onBinderFilesUpdated() with size = {}", files.size());
                            listener.onFilesUpdated(toFiles(files));
                        }

                        @Override
                        public void onFilesDeleted(List<BinderFile> files) {
                            Log.i(TAG, "onBinderFilesDeleted() with size = {}", files.size());
                            listener.onFilesDeleted(toFiles(files));
                        }

                        // File-order and page events arrive here but are dropped, since
                        // FileFolderListener has no matching methods.
                        @Override
                        public void onFileOrderChanged(Folder2 folder) {

                        }

                        @Override
                        public void onPagesAdded(List<Page2> pages) {

                        }

                        @Override
                        public void onPagesUpdated(List<Page2> pages) {

                        }

                        @Override
                        public void onPagesDeleted(List<Page2> pages) {

                        }

                        @Override
                        public void onPageOrderChanged() {

                        }
                    }, null);
        } else {
            InteractorFactory.getInstance().makeBinderFileFolderInteractor().cleanup();
        }
    }

    /**
     * Returns an empty list for null input, so callers never receive null; each Folder2 is mapped
     * in order through DataMapper.
     */
    private List<Folder> toFolders(List<Folder2> folders) {
        List<Folder> folderList = new ArrayList<>();
        if (folders != null) {
            for (Folder2 binderFolder : folders) {
                Folder folder = DataMapper.mapBinderFolderToFolder(binderFolder);
                folderList.add(folder);
            }
        }
        return folderList;
    }

    /**
     * Same contract as toFolders: null input gives an empty list, and the output order matches the
     * input.
     */
    private List<File> toFiles(List<BinderFile> files) {
        List<File> fileList = new ArrayList<>();
        if (files != null) {
            for (BinderFile binderFile : files) {
                File file = DataMapper.mapBinderFileToFile(binderFile);
                fileList.add(file);
            }
        }
        return fileList;
    }

    public interface TodoEventListener {
        void onTodosCreated(List<Todo> todos);

        void onTodosDeleted(List<Todo> todos);

        void onTodosUpdated(List<Todo> todos);
    }
}
