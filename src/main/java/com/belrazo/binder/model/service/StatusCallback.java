/*
 * Receives a format, change name and value, or an error.
 */
package com.belrazo.binder.model.service;

public interface StatusCallback {

    void onResult(String format, String changeName, String value);

    void onError(int code, String description);
}
