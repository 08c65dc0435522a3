/*
 * Downloads a contact's picture for a given object and item ID and reports the result through an
 * AsyncCallbacks callback.
 */
package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.util.Log;

public class MethodWrapper {
    private static final String logTag = MethodWrapper.class.getSimpleName();

    public static void fetchAvatar(final String objectID, final String itemID, final AsyncCallbacks.Callback<String> apiCallback) {
        Log.i(logTag, "fetchAvatar() called");
        Contact userObject = new Contact(objectID, itemID);
        // The listener bridges the entity callbacks: a loaded property passes its file path to
        // onCompleted, and a failure passes its code and message to onError. Progress reports are
        // dropped.
        userObject.downloadPicture(new EntityBase.ChangeListener() {
            @Override
            public void onPropertyLoaded(String arg, String pictureFilePath) {
                Log.i(logTag, "fetchAvatar() onComplete(): path = {}", pictureFilePath);
                apiCallback.onCompleted(pictureFilePath);

            }

            @Override
            public void onPropertyProgress(String arg, long currentSize, long totalSize) {
            }

            @Override
            public void onPropertyFailed(String arg, int errorCode, String errorMsg) {
                Log.e(logTag, "fetchAvatar(): onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                apiCallback.onError(errorCode, errorMsg);
            }
        });
    }
}
