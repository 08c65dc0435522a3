package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;

import java.util.List;

public interface BinderTodoService extends AsyncCallbacks {

    public void release();

    /**
     * Get all to-do's.
     *
     * @param callback The listener.
     */
    public void retrieveAllTodos(Callback<List<Feed>> callback);


    /**
     * Subscribes to get notification about to-do's state of the entity.
     *
     * @param entity   The entity to subscribe
     * @param listener The listener to receive updates.
     */
    public <T extends EntityBase> void subscribe(T entity, TodoListener listener);

    /**
     * Deletes a to-do.
     *
     * @param todo     The to-do to delete
     * @param callback The callback
     */
    public void deleteTodo(Feed todo, Callback<Void> callback);

    /**
     * Interface definition of callbacks to be invoked when to-do's state changes.
     */
    public interface TodoListener {
        /**
         * Callback method to be invoked when to-do(s) is created.
         *
         * @param addedTodos The to-do(s) which has been added.
         */
        public void onTodosAdded(List<Feed> addedTodos);

        /**
         * Callback method to be invoked when to-do(s) is updated.
         *
         * @param updatedTodos The to-do(s) which has been updated.
         */
        public void onTodosUpdated(List<Feed> updatedTodos);

        /**
         * Callback method to be invoked when to-do(s) is deleted.
         *
         * @param deletedTodos The to-do(s) which has been deleted.
         */
        public void onTodosDeleted(List<Feed> deletedTodos);
    }
}
