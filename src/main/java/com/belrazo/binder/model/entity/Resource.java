/*
 * Models a stored resource whose status, URL, content path, length and type come from stored
 * properties. Its name comes from the linked resource file when one is set. downloadContent
 * requests the content path through requestProperty, one request at a time. getResourceFile keeps
 * one cached BinderFile and rebuilds it when the resource_file id changes.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.PropertyResponseHandler;
import com.belrazo.isdk.json.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Resource extends EntityBase {

    private String contentToken;
    private BinderFile resourceFile;

    public int getStatus() {
        return super.getInt("status");
    }

    public String getName() {
        // Calls getResourceFile twice; both calls return the same cached instance while the id is
        // unchanged. With no resource_file id, the stored name is used instead.
        return getResourceFile() != null ? getResourceFile().getName() : super.getString("name");
    }

    public String getUrl() {
        return super.getString("url");
    }

    public String getContentPath() {
        return super.getString("content_path");
    }

    /**
     * Same in-flight marker pattern as Page2.downloadThumbnail: contentToken blocks repeat calls
     * until a completed response clears it.
     */
    public void downloadContent(final EntityBase.ChangeListener callback) {
        if(StringUtils.isEmpty(contentToken)) {
            contentToken = UUID.randomUUID().toString();
            super.requestProperty("content_path", contentToken, new PropertyResponseHandler("content_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if(response.isCompleted()) {
                        contentToken = null;
                    }
                }
            });
        }

    }

    public long getContentLength() {
        return super.getLong("content_length");
    }

    public String getContentType() {
        return super.getString("content_type");
    }

    public BinderFile getResourceFile() {
        String resourceFileId = super.getString("resource_file");
        if(!StringUtils.isEmpty(resourceFileId)) {
            if(resourceFile == null || !StringUtils.equals(resourceFile.getItemId(), resourceFileId)) {
                resourceFile = new BinderFile();
                resourceFile.setItemId(resourceFileId);
                resourceFile.setObjectId(objectId);
            }
        } else {
            // An unset resource_file clears the cache and returns null, which sends getName to its
            // fallback.
            resourceFile = null;
        }
        return resourceFile;
    }

    public long getSequence() {
        return super.getLong("sequence");
    }
}
