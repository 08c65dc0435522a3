/*
 * Runs a subscribed RETRIEVE_LIST request for the "favorites" property of the entity set by
 * subscribe. Subclasses interpret the results through two abstract handlers. subscribe only stores
 * the entity and listener. retrieveFavoriteFeeds then cancels any earlier subscription, registers
 * a progress handler under a new id and sends the long request. release clears the feed maps and
 * unregisters the current handler.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Keeps one live subscription at a time under requestId. Subclasses turn its progress responses
 * into feeds and its final responses into added, updated and deleted feeds.
 */
public abstract class FavoriteFeedsBase implements BinderTodoService {
    private static final String TAG = FavoriteFeedsBase.class.getSimpleName();
    protected EntityBase entity;
    protected BelrazoSdk sdk;
    protected TodoListener listener;
    protected Map<String, Feed> feedsById;
    protected Map<String, String> feedsCache;
    /**
     * Id of the active subscription, or null when none is registered; cancelRequest resets it.
     */
    private String requestId;

    public FavoriteFeedsBase() {
        sdk = SdkProvider.getSdk();
        feedsById = new HashMap<>();
        feedsCache = new HashMap<>();
    }

    @Override
    public <T extends EntityBase> void subscribe(T entity, TodoListener listener) {
        this.entity = entity;
        this.listener = listener;
    }

    @Override
    public void retrieveFavoriteFeeds(Callback<List<Feed>> callback) {
        // Without a prior subscribe there is nothing to target, so the method returns before
        // sending and the callback is never called.
        if (entity == null) {
            Log.w(TAG, "subscribe(), no entity!");
            return;
        }

        // Cancelling first keeps an earlier handler from still receiving responses once the new id
        // replaces it in requestId.
        cancelRequest();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        requestId = UUID.randomUUID().toString();
        // The handler is registered under this id before sendLongRequest sends the request.
        sdk.registerSubscribeListener(requestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                // The callback given to this call is captured here, so every progress response of
                // this subscription goes to it.
                handleFavoritesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleFavoritesUpdate(response);
            }
        });

        req.setRequestId(requestId);
        req.setObjectId(entity.getObjectId());
        req.setSubscribed(true);
        req.putData("property", "favorites");
        Log.i(TAG, "retrieveMentionFeeds(), req={}", req);
        sdk.sendLongRequest(req);
    }

    @Override
    public void unfavoriteFeed(Feed feed, Callback<Void> callback) {
        Log.i(TAG, "unfavoriteFeed()");
        // A fresh FeedManagerImpl is made for each call and is passed false as the starred flag,
        // reporting through callback.
        new FeedManagerImpl().setFeedStarred(feed, false, callback);
    }

    @Override
    public void release() {
        if (feedsById != null) {
            feedsById.clear();
        }

        if (feedsCache != null) {
            feedsCache.clear();
        }

        cancelRequest();
    }

    // Drops the handler registered for the current subscription, if any.
    private void cancelRequest() {
        if (!StringUtils.isEmpty(requestId)) {
            sdk.unregisterLongRequest(requestId);
            requestId = null;
        }
    }

    protected abstract void handleFavoritesUpdate(JsonResponse response);

    protected abstract void handleFavoritesResponse(JsonResponse response, Callback<List<Feed>> callback);
}
