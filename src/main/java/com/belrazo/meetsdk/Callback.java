/*
 * Async result contract: onCompleted delivers the result, onFailed a MeetError.
 */
package com.belrazo.meetsdk;

public interface Callback<T> {
    void onCompleted(T result);

    void onFailed(MeetError error);
}
