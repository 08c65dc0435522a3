/*
 * Turns favorites responses into Feed objects and keeps exactly one Feed per item id in the
 * inherited feedsById map, so later responses and updates hand back the same instances.
 * handleFavoritesResponse builds the full list for a one-shot callback, while
 * handleFavoritesUpdate applies ADD, UPDATE and DELETE entries to the map and pushes each
 * non-empty batch to the inherited listener. Every new Feed takes its object id from the inherited
 * entity.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FavoriteFeedLoader extends FavoriteFeedsBase {
    private static final String TAG = FavoriteFeedLoader.class.getSimpleName();

    @Override
    protected void handleFavoritesResponse(JsonResponse resp, AsyncCallbacks.Callback<List<Feed>> cb) {
        // A null response is only logged, and cb is not called at all, so a caller waiting on it
        // gets neither onCompleted nor onError.
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        JsonResponse.ResultType result = resp.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            // The list is created before the data is checked, so a success with no data or no
            // favorites still delivers an empty list.
            List<Feed> feeds = new ArrayList<>();

            JsonData respData = resp.getData();
            if (respData != null) {
                // load array list
                List<JsonData> dataFavorites = respData.getDataList("favorites");
                if (dataFavorites != null && !dataFavorites.isEmpty()) {
                    for (JsonData favorite : dataFavorites) {
                        String id = favorite.getString("id");

                        // Reusing the cached instance means two responses that both list id "a"
                        // return the same Feed object.
                        Feed feed = feedsById.get(id);
                        if (feed == null) {
                            // create
                            feed = new Feed();
                            // The new feed is tied to the same object as the loader's entity, and
                            // only its id and object id are set here.
                            feed.setObjectId(entity.getObjectId());
                            feed.setItemId(id);

                            // add to list
                            feedsById.put(id, feed);
                        }

                        // An id listed twice in one response adds the same Feed twice to the
                        // result.
                        feeds.add(feed);
                    }
                }
            }

            if (cb != null) {
                cb.onCompleted(feeds);
            }
        } else {
            // Any result other than SUCCESS goes to onError with the response's code and
            // description.
            if (cb != null) {
                cb.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }

        return;
    }

    @Override
    protected void handleFavoritesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        // On a non-success result nothing is reported, neither to the listener nor as an error.
        JsonResponse.ResultType result = resp.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            JsonData respData = resp.getData();
            // Each batch list stays null until its first entry, so empty batches never reach the
            // listener.
            List<Feed> addedArray = null;
            List<Feed> updatedArray = null;
            List<Feed> deletedArray = null;
            if (respData != null) {
                // load array list
                List<JsonData> feeds = respData.getDataList("favorites");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonData entry : feeds) {
                        String id = entry.getString("id");
                        String operation = entry.getString("operation");

                        // An ADD for an id already cached reuses that Feed and still reports it as
                        // added.
                        if ("ADD".equals(operation)) {
                            // check exist entity
                            Feed feed = feedsById.get(id);
                            if (feed == null) {
                                // create
                                feed = new Feed();
                                feed.setObjectId(entity.getObjectId());
                                feed.setItemId(id);

                                // add to list
                                feedsById.put(id, feed);
                            }

                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // The cached Feed is only reported, not modified here; an UPDATE for
                            // an unknown id is dropped.
                            Feed feed = feedsById.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // Removing from the map also drops the id from later responses; a
                            // DELETE for an unknown id is ignored, and so is any other operation
                            // string.
                            Feed feed = feedsById.remove(id);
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

            // Batches go out in the order added, updated, then deleted. For entries ADD x and
            // DELETE x in one update, x is cached and then removed, so it appears in both the
            // added and the deleted batch.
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

        return;
    }
}
