/*
 * Remote annotation operations (fetching a file URL, creating, deleting and updating annotations),
 * each reporting back through an AsyncCallbacks.Callback; create and update take lists of entries
 * to add and to remove.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.service.AsyncCallbacks;

import java.util.List;

public interface AnnotationRemote {
    void fetchFileUrl(String fileId, String annotationId, AsyncCallbacks.Callback<String> callback);

    void createAnnotation(String pageId, String annotationId, int fileType, List<String> add, List<String> remove, AsyncCallbacks.Callback<Void> callback);

    void deleteAnnotation(String pageId, int fileType, AsyncCallbacks.Callback<Void> callback);

    void updateAnnotation(String pageId, String annotationId, int fileType, List<String> add, List<String> remove, AsyncCallbacks.Callback<Void> callback);

}
