/*
 * Turns mention responses, read from the "mentionmes" list, into Feed objects and keeps one Feed
 * per item id in the inherited mentionEntities map, so repeated responses and updates hand back
 * the same instances. handleResponse delivers the whole list to a one-shot callback. handleUpdate
 * applies ADD, UPDATE and DELETE entries to the map and passes each non-empty batch to the
 * inherited callback as added, updated or removed feeds.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MentionFeedLoader extends MentionFeedManager {
    private static final String TAG = MentionFeedLoader.class.getSimpleName();

    @Override
    protected void handleResponse(JsonResponse resp, AsyncCallbacks.Callback<List<Feed>> cb) {
        // A null response is only logged, and cb gets neither onCompleted nor onError.
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        JsonResponse.ResultType result = resp.getResultType();
        if (result == JsonResponse.ResultType.SUCCESS) {
            // The list is created first, so a success without data or mentions delivers an empty
            // list.
            List<Feed> feeds = new ArrayList<>();

            JsonData respData = resp.getData();
            if (respData != null) {
                // load array list
                List<JsonData> dataMentions = respData.getDataList("mentionmes");
                if (dataMentions != null && !dataMentions.isEmpty()) {
                    for (JsonData mention : dataMentions) {
                        String id = mention.getString("id");

                        // The local variable named entity shadows the inherited field, which is
                        // why the object id below is read through this.entity.
                        Feed entity = mentionEntities.get(id);
                        if (entity == null) {
                            // create
                            entity = new Feed();
                            // Only the object id, taken from the manager's entity, and the item id
                            // are set on a new feed.
                            entity.setObjectId(this.entity.getObjectId());
                            entity.setItemId(id);

                            // add to list
                            mentionEntities.put(id, entity);
                        }

                        // An id that appears twice in one response puts the same Feed in the list
                        // twice.
                        feeds.add(entity);
                    }
                }
            }

            if (cb != null) {
                cb.onCompleted(feeds);
            }
        } else {
            if (cb != null) {
                // Any non-SUCCESS result is passed on with the response's error code and
                // description.
                cb.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }

        return;
    }

    @Override
    protected void handleUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "no response");
            return;
        }

        JsonResponse.ResultType result = resp.getResultType();
        // On a non-success result nothing is reported to the callback.
        if (result == JsonResponse.ResultType.SUCCESS) {
            JsonData respData = resp.getData();
            // Each batch list is created lazily on its first entry, so an update with nothing to
            // report leaves all three lists null.
            List<Feed> addedArray = null;
            List<Feed> updatedArray = null;
            List<Feed> deletedArray = null;
            if (respData != null) {
                // load array list
                List<JsonData> feeds = respData.getDataList("mentionmes");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonData entry : feeds) {
                        String id = entry.getString("id");
                        String operation = entry.getString("operation");

                        // An ADD for an id that is already cached reuses that Feed and still lists
                        // it as added.
                        if ("ADD".equals(operation)) {
                            // check exist entity
                            Feed entity = mentionEntities.get(id);
                            if (entity == null) {
                                // create
                                entity = new Feed();
                                entity.setObjectId(this.entity.getObjectId());
                                entity.setItemId(id);

                                // add to list
                                mentionEntities.put(id, entity);
                            }

                            if (addedArray == null) {
                                addedArray = new ArrayList<>();
                            }
                            addedArray.add(entity);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE entries only report the cached Feed unchanged; an unknown id
                            // is skipped.
                            Feed feed = mentionEntities.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE evicts the id from the cache, so a later ADD of the same id
                            // creates a fresh Feed; unknown ids and unrecognized operations are
                            // ignored.
                            Feed feed = mentionEntities.remove(id);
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

            // Batches go out as added, updated, then removed. An ADD followed by a DELETE of the
            // same id in one update shows up in both the added and the removed batch.
            if (callback != null) {
                if (addedArray != null && !addedArray.isEmpty()) {
                    callback.onFeedsAdded(addedArray);
                }

                if (updatedArray != null && !updatedArray.isEmpty()) {
                    callback.onFeedsUpdated(updatedArray);
                }

                if (deletedArray != null && !deletedArray.isEmpty()) {
                    callback.onFeedsRemoved(deletedArray);
                }
            }
        }

        return;
    }
}
