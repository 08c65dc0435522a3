/*
 * Turns favorites responses into Feed objects kept in two inherited maps: feedsById, keyed by the
 * id FeedIds.build makes from a binder id, and feedsCache, from binder id to that feed id.
 * handleFavoritesResponse fills both maps from a full list and passes the list to a one-off
 * callback. handleFavoritesUpdate applies ADD, UPDATE and DELETE items to the same maps and
 * reports each kind to the listener. Both reuse the Feed already held for an id, so callers see
 * the same instance across the list and later updates.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class FavoriteFeedHandler extends FavoriteFeedsBase {
    private final static String TAG = FavoriteFeedsBase.class.getSimpleName();

    /**
     * A null response only logs a warning and the callback is not called. On success the callback
     * gets one Feed per favorite in response order, or an empty list when data or the favorites
     * list is missing. Any other result type goes to onError with the response's code and
     * description.
     */
    @Override
    protected void handleFavoritesResponse(JsonResponse response, AsyncCallbacks.Callback<List<Feed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            List<Feed> feeds = new ArrayList<>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataFavorites = data.getDataList("favorites");
                if (dataFavorites != null && !dataFavorites.isEmpty()) {
                    for (JsonData favorite : dataFavorites) {
                        String innerBinderId = favorite.getString("id");
                        // The id is built the same way in both methods, so a Feed created here is
                        // found again by UPDATE and DELETE; binder b1 always maps to
                        // FeedIds.build("b1", "", "last_feed").
                        String id = FeedIds.build(innerBinderId, "", "last_feed");
                        Feed feed = feedsById.get(id);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setObjectId(innerBinderId);
                            feed.setItemId(id);
                            feedsById.put(id, feed);
                            // feedsCache is written only for a new Feed, so an id already in
                            // feedsById keeps whatever feedsCache entry it had.
                            feedsCache.put(innerBinderId, id);
                        }
                        feeds.add(feed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Only successful responses are applied; failures are dropped without a callback, and items
     * with an unknown or missing operation are skipped.
     */
    @Override
    protected void handleFavoritesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            List<Feed> updatedArray = null;
            List<Feed> addedArray = null;
            List<Feed> deletedArray = null;
            if (data != null) {
                List<JsonData> feeds = data.getDataList("favorites");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonData item : feeds) {
                        String innerBinderId = item.getString("id");
                        String id = FeedIds.build(innerBinderId, "", "last_feed");
                        String operation = item.getString("operation");

                        if ("ADD".equals(operation)) {
                            // ADD reuses a known Feed and records it in feedsCache.
                            Feed feed = feedsById.get(id);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(innerBinderId);
                                feed.setItemId(id);
                                feedsById.put(id, feed);
                            }
                            feedsCache.put(innerBinderId, id);
                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE only reports a Feed already held; an id not seen before is
                            // ignored and not created.
                            Feed feed = feedsById.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE finds the Feed only through feedsCache, so a binder with no
                            // feedsCache entry is not reported even if feedsById holds its Feed.
                            // Example: items ADD b1 and DELETE b2, where b2 was never added, give
                            // onFavoritesAdded([b1]) and no delete call.
                            String feedId = feedsCache.remove(innerBinderId);
                            if (!StringUtils.isEmpty(feedId)) {
                                Feed feed = feedsById.remove(feedId);
                                if (feed != null) {
                                    if (deletedArray == null) {
                                        deletedArray = new ArrayList<>();
                                    }
                                    deletedArray.add(feed);
                                }
                            }
                        }
                    }
                }
            }
            // The listener runs after the whole batch is applied, hearing added, then updated,
            // then deleted feeds, each only when non-empty.
            if (listener != null) {
                if (addedArray != null && !addedArray.isEmpty()) {
                    listener.onFavoritesAdded(addedArray);
                }
                if (updatedArray != null && !updatedArray.isEmpty()) {
                    listener.onFavoritesUpdated(updatedArray);
                }
                if (deletedArray != null && !deletedArray.isEmpty()) {
                    listener.onFavoritesDeleted(deletedArray);
                }
            }
        }
    }
}
