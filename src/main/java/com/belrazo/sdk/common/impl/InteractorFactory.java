/*
 * Hands out the service objects behind the SDK's interactors from one process-wide factory.
 * getInstance lazily creates the single instance. Most make methods return a new service on every
 * call, while the categories, call-log and file-folder ones create their service on first use and
 * return that same object afterwards.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.service.BinderApi;
import com.belrazo.binder.model.service.BinderController;
import com.belrazo.binder.model.service.BinderService2;
import com.belrazo.binder.model.service.BoardManager;
import com.belrazo.binder.model.service.CallLogApi;
import com.belrazo.binder.model.service.CallLogManager;
import com.belrazo.binder.model.service.CategoryManager;
import com.belrazo.binder.model.service.ContactManager;
import com.belrazo.binder.model.service.ContactService2;
import com.belrazo.binder.model.service.FileFolderManager;
import com.belrazo.binder.model.service.MeetService;
import com.belrazo.binder.model.service.MeetServiceImpl;
import com.belrazo.binder.model.service.SignatureManager;
import com.belrazo.binder.model.service.TodoListService;
import com.belrazo.binder.model.service.TodoListServiceImpl;
import com.belrazo.binder.model.service.TodoManager;
import com.belrazo.binder.model.service.TodoManager2;
import com.belrazo.binder.model.service.TodoServiceImpl;
import com.belrazo.binder.model.service.UserBinderApi;
import com.belrazo.binder.model.service.UserBinderManager;

public class InteractorFactory {

    /**
     * Volatile so a thread that skips the lock in getInstance sees a fully built instance.
     */
    private volatile static InteractorFactory instance = null;

    private BinderService2 categoriesInteractor = null;
    private CallLogManager callLogsInteractor = null;

    /**
     * Declared as SignatureManager, yet makeBinderFileFolderInteractor fills it with a
     * FileFolderManager.
     */
    private SignatureManager fileFolderInteractor = null;

    public static InteractorFactory getInstance() {
        if (instance == null) {
            // The second null check inside the lock keeps two threads that both saw null from
            // creating two factories.
            synchronized (InteractorFactory.class) {
                if (instance == null) {
                    instance = new InteractorFactory();
                }
            }
        }
        return instance;
    }

    public UserBinderApi makeUserBindersInteractor() {
        // A new object on every call, unlike the cached makers below.
        return new UserBinderManager();
    }

    public TodoListService makeMyTodoListInteractor() {
        return new TodoListServiceImpl();
    }

    public BinderApi makeTodoProfileInteractor() {
        return new TodoManager();
    }

    public MeetService makeUserMeetsInteractor() {
        return new MeetServiceImpl();
    }

    public BinderController makeBinderInteractor() {
        return new BoardManager();
    }

    public TodoManager2 makeBinderTodoListInteractor() {
        return new TodoServiceImpl();
    }

    public BinderService2 makeUserCategoriesInteractor() {
        // Created on the first call and kept for the life of the factory, so every later caller
        // gets the same CategoryManager.
        if (categoriesInteractor == null) {
            categoriesInteractor = new CategoryManager();
        }
        return categoriesInteractor;
    }

    public CallLogApi makeUserCallLogsInteractor() {
        if (callLogsInteractor == null) {
            callLogsInteractor = new CallLogManager();
        }
        return callLogsInteractor;
    }

    public SignatureManager makeBinderFileFolderInteractor() {
        if (fileFolderInteractor == null) {
            fileFolderInteractor = new FileFolderManager();
        }
        return fileFolderInteractor;
    }

    public ContactService2 makeUserContactsInteractor() {
        return new ContactManager();
    }
}
