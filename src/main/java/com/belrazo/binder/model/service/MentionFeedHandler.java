/*
 * Turns mention responses, read from the mentionmes list, into Feed objects held in two inherited
 * maps: mentionEntities, keyed by the id FeedIds.build makes from a binder id, and mentionNames,
 * from binder id to that feed id. handleResponse loads the full list for a one-off callback.
 * handleUpdate applies ADD, UPDATE and DELETE items to the same maps and reports each kind through
 * callback. Both reuse the Feed already held for an id, so callers see the same instance across
 * calls.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Feed;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
public class MentionFeedHandler extends MentionFeedManager {
    private final static String TAG = MentionFeedHandler.class.getSimpleName();

    /**
     * A null response logs a warning and calls nothing. On success there is one Feed per mention
     * in order, or an empty list when data or mentionmes is missing; any other result goes to
     * onError with the response's code and description.
     */
    @Override
    protected void handleResponse(JsonResponse response, AsyncCallbacks.Callback<List<Feed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            List<Feed> feeds = new ArrayList<Feed>();
            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataMentions = data.getDataList("mentionmes");
                if (dataMentions != null && !dataMentions.isEmpty()) {
                    for (JsonData mention : dataMentions) {
                        String innerBinderId = mention.getString("id");
                        String id = FeedIds.build(innerBinderId, "", "last_feed");
                        Feed feed = mentionEntities.get(id);
                        if (feed == null) {
                            feed = new Feed();
                            feed.setObjectId(innerBinderId);
                            feed.setItemId(id);
                            mentionEntities.put(id, feed);
                            // mentionNames is written only for a new Feed, so an id already in
                            // mentionEntities keeps its earlier mentionNames entry.
                            mentionNames.put(innerBinderId, id);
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
     * Null and non-success responses are dropped after at most a warning, and items with an
     * unknown or missing operation are skipped.
     */
    @Override
    protected void handleUpdate(JsonResponse response) {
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
                List<JsonData> feeds = data.getDataList("mentionmes");
                if (feeds != null && !feeds.isEmpty()) {
                    for (JsonData item : feeds) {
                        String innerBinderId = item.getString("id");
                        String id = FeedIds.build(innerBinderId, "", "last_feed");
                        String operation = item.getString("operation");

                        if ("ADD".equals(operation)) {
                            // ADD reuses a known Feed and records a new one in mentionNames.
                            Feed feed = mentionEntities.get(id);
                            if (feed == null) {
                                feed = new Feed();
                                feed.setObjectId(innerBinderId);
                                feed.setItemId(id);
                                mentionEntities.put(id, feed);
                                mentionNames.put(innerBinderId, id);
                            }
                            if (addedArray == null) {
                                addedArray = new ArrayList<Feed>();
                            }
                            addedArray.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            // An id not already held is ignored, not created.
                            Feed feed = mentionEntities.get(id);
                            if (feed != null) {
                                if (updatedArray == null) {
                                    updatedArray = new ArrayList<Feed>();
                                }
                                updatedArray.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // The lookup goes through mentionNames, so a Feed with no mentionNames
                            // entry cannot be removed here. Example: ADD b1 then DELETE b1 in one
                            // batch, with b1 new, reports b1 as both added and removed.
                            String feedId = mentionNames.remove(innerBinderId);
                            if (!StringUtils.isEmpty(feedId)) {
                                Feed feed = mentionEntities.remove(feedId);
                                if (feed != null) {
                                    if (deletedArray == null) {
                                        deletedArray = new ArrayList<Feed>();
                                    }
                                    deletedArray.add(feed);
                                }
                            }
                        }
                    }
                }
            }
            // The lists go out in the order added, updated, removed, after the whole batch is
            // applied and each only when non-empty; when callback is null nothing is reported.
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
    }
}
