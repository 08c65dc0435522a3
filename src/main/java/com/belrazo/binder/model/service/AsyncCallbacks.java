package com.belrazo.binder.model.service;

public interface AsyncCallbacks {
    /**
     * Reports the single outcome of an asynchronous task through either onCompleted or onError.
     */
    public interface Callback<T> {
        /**
         * gets called when the task is completed
         * @param value - the parameter passed to completed
         */
        void onCompleted(T value);
        /**
         * called when the task has failed
         */
        void onError(int errorCode, String message);
    }
}
