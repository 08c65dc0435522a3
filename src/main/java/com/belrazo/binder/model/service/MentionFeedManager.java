package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;
import org.apache.commons.lang3.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import com.belrazo.isdk.json.JsonRequest;

/**
 * Base for a subscribed list of mention feeds on one entity. Subclasses parse responses in
 * handleResponse and handleUpdate. bind must come before retrieveMentionFeeds.
 */
public abstract class MentionFeedManager implements FavoriteFeedsService {
    private static final String TAG = MentionFeedManager.class.getSimpleName();

    protected BelrazoSdk client;

    protected EntityBase entity;
    protected FavoriteFeedsListener callback;

    protected Map<String, Feed> mentionEntities;

    protected Map<String, String> mentionNames;

    public MentionFeedManager() {
        client = SdkProvider.getSdk();
        mentionEntities = new HashMap<>();
        mentionNames = new HashMap<>();
    }

    @Override
    public <T extends EntityBase> void bind(T entity, FavoriteFeedsListener callback) {
        this.entity = entity;
        this.callback = callback;
    }

    @Override
    public void retrieveMentionFeeds(final AsyncCallbacks.Callback<List<Feed>> callback) {
        // With no bound entity, nothing is sent and callback is never called.
        if (entity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }

        // cancel the old request first
        cancelRequest();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The handler is registered under the new id before sendLongRequest sends the request, so the first
        // response already has a receiver. Progress goes to handleResponse and final responses go
        // to handleUpdate.
        client.registerSubscribeListener(requestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                handleResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUpdate(response);
            }
        });

        req.setRequestId(requestId);
        req.setObjectId(entity.getObjectId());
        req.setSubscribed(true); // listen to updates
        req.putData("property", "mentionmes");

        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        client.sendLongRequest(req);
    }

    @Override
    public void release() {
        if (mentionEntities != null) {
            mentionEntities.clear();
        }

        if (mentionNames != null) {
            mentionNames.clear();
        }

        cancelRequest();
    }

    /**
     * Id of the open list request. cancelRequest treats null or empty as no request open.
     */
    private String requestId;

    private void cancelRequest() {
        if (!StringUtils.isEmpty(requestId)) {
            client.unregisterLongRequest(requestId);
            requestId = null;
        }
    }

    /**
     * Handles updates pushed for the subscribed list.
     */
    protected abstract void handleUpdate(JsonResponse response);

    /**
     * Handles the list response and reports the feeds to the callback.
     */
    protected abstract void handleResponse(JsonResponse response, AsyncCallbacks.Callback<List<Feed>> callback);
}
