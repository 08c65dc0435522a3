/*
 * Wraps the SDK's JSON request API for the signed-in user's categories. subscribeCategories
 * registers a progress handler under requestId and then opens a long request. Its onProgress
 * replies are read as the full list, merged into categoryMap and passed to the caller's callback.
 * Its onResponse replies are read as change records, applied to the map and reported to the
 * BinderListener set by addListener. The other methods each send one request stamped with a fresh
 * UUID and the user id, and turn its result type into onCompleted or onError. A new subscription
 * or clearCache first unregisters the one held in requestId.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Category2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * Implements BinderService2 over the user's categories: each method sends one request type.
 * subscribeCategories subscribes to the category list, createCategory sends CREATE_CATEGORY and
 * moveCategory sends USER_REORDER_CATEGORY. categoryMap caches one Category2 per id, so the snapshot and later
 * update events hand out the same instances.
 */
public class CategoryManager implements BinderService2 {
    private static final String LOG_TAG = CategoryManager.class.getSimpleName();

    /**
     * Fetched once when the manager is built; every request reads the current user id from it at
     * send time.
     */
    private BelrazoSdk sdk = SdkProvider.getSdk();
    /**
     * Single receiver of subscription change events; addListener replaces any earlier one and
     * clearCache sets it to null, after which updates still change categoryMap but are not
     * reported.
     */
    private BinderListener listener;
    /**
     * Only the subscription handlers write this map. deleteCategory and createCategory leave it alone,
     * so a created or deleted category shows up here only through a later ADD or DELETE update.
     */
    private Map<String, Category2> categoryMap = new HashMap<>();
    /**
     * Id of the active subscription, or null when there is none; the progress handler is
     * registered under it, the request carries it, and cancelSubscription unregisters it.
     */
    private String requestId;

    @Override
    public void addListener(BinderListener callback) {
        this.listener = callback;
    }

    @Override
    public void subscribeCategories(final AsyncCallbacks.Callback<List<Category2>> callback) {
        // Ends any earlier subscription first, so calling this twice leaves only the second
        // handler registered.
        cancelSubscription();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        // Send request with progress handler
        requestId = UUID.randomUUID().toString();
        // Registered before sendLongRequest, so the handler is already in place when the request
        // goes out.
        sdk.registerSubscribeListener(requestId, new BelrazoSdk.ProgressHandler() {
            @Override
            public void onProgress(JsonResponse response, String requestId) {
                // Progress replies carry the full list and go to this call's callback.
                handleCategoriesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Later replies carry per-category change records and go to the listener, not to
                // callback.
                handleCategoriesUpdate(response);
            }
        });

        req.setRequestId(requestId);
        req.setObjectId(sdk.getUserId());
        req.setSubscribed(true);
        req.putData("property", "categories");
        // Requests each category's boards_count, which both handlers read into setCount.
        req.putData("properties", Arrays.asList("boards_count"));

        Log.i(LOG_TAG, "subscribeCategories(), req={}", req);

        // Init subscription
        sdk.sendLongRequest(req);
    }

    @Override
    public void retrieveBinders(Category2 category, final AsyncCallbacks.Callback<List<Userboard>> callback) {
        if (category == null) throw new IllegalArgumentException("<category> must not be null!");

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        // The category's item id scopes the boards list, and the object id is the user.
        req.setItemId(category.getItemId());
        req.setObjectId(sdk.getUserId());
        req.putData("property", "boards");

        Log.i(LOG_TAG, "retrieveBinders(), req={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    List<Userboard> binders = new ArrayList<>();

                    JsonData data = response.getData();
                    if (data != null) {
                        // A missing data or boards list gives an empty result, so a SUCCESS reply
                        // still completes with an empty list.
                        List<JsonData> dataBinders = data.getDataList("boards");
                        if (dataBinders != null) {
                            for (JsonData c_ : dataBinders) {
                                String id = c_.getString("id");

                                // Each Userboard is new and holds only its id and owner; nothing
                                // is cached, so repeated calls return different instances.
                                Userboard binder = new Userboard();
                                binder.setItemId(id);
                                binder.setObjectId(sdk.getUserId());

                                binders.add(binder);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(binders);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void renameCategory(Category2 category, String name, final AsyncCallbacks.Callback<Void> callback) {
        if (category == null) throw new IllegalArgumentException("<category> must not be null!");
        // StringUtils.isEmpty rejects both null and an empty name.
        if (StringUtils.isEmpty(name)) throw new IllegalArgumentException("<name> must not be null!");

        JsonRequest req = new JsonRequest("UPDATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(category.getItemId());
        req.setObjectId(sdk.getUserId());
        req.putData("category_name", name);

        Log.i(LOG_TAG, "updateCategory(), req={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        // The reply's data is not read and categoryMap is not changed here; the
                        // callback gets null.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createCategory(String title, final AsyncCallbacks.Callback<Category2> callback) {
        if (StringUtils.isEmpty(title)) throw new IllegalArgumentException("<name> must not be null!");

        JsonRequest req = new JsonRequest("CREATE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("category_name", title);

        Log.i(LOG_TAG, "createCategory(), req={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    // Stays null when the reply has no data, so onCompleted can receive null.
                    Category2 category = null;

                    JsonData data = response.getData();
                    if (data != null) {
                        String id = data.getString("category_id");
                        // This instance is not put in categoryMap and gets no count; if an ADD
                        // record for the same id arrives later, handleCategoriesUpdate builds a
                        // second instance, so the caller's object and the listener's object
                        // differ.
                        category = new Category2();
                        category.setItemId(id);
                        category.setObjectId(sdk.getUserId());
                    }

                    if (callback != null) {
                        callback.onCompleted(category);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteCategory(Category2 category, final AsyncCallbacks.Callback<Void> callback) {
        if (category == null) throw new IllegalArgumentException("<category> must not be null!");

        JsonRequest req = new JsonRequest("DELETE_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        // Unlike rename and assign, the category id goes in the data as category_id, not as the
        // item id.
        req.putData("category_id", category.getItemId());

        Log.i(LOG_TAG, "deleteCategory(), req={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void assignToCategory(Userboard binder, Category2 category, final AsyncCallbacks.Callback<Void> callback) {
        // The binder is sent as the item and the target category goes in the data.
        if (binder == null || category == null) throw new IllegalArgumentException("<binder> or <category> must not be null!");

        JsonRequest req = new JsonRequest("ASSIGN_BOARD_TO_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(binder.getItemId());
        req.setObjectId(sdk.getUserId());
        req.putData("category_id", category.getItemId());

        Log.i(LOG_TAG, "assignToCategory(), req={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void moveCategory(Category2 category, Category2 nextCategory, final AsyncCallbacks.Callback<Void> callback) {
        if (category == null) throw new IllegalArgumentException("<category> must not be null!");

        JsonRequest req = new JsonRequest("USER_REORDER_CATEGORY");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(sdk.getUserId());
        req.putData("src_category", category.getItemId());
        // With no nextCategory, before_category is left out and the request names only the moved
        // category.
        if (nextCategory != null) {
            req.putData("before_category", nextCategory.getItemId());
        }

        Log.i(LOG_TAG, "moveCategory(), req={}", req);

        // Send request with response handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void clearCache() {
        // Drops the subscription and the listener but keeps categoryMap, so the next subscribeCategories
        // reuses the cached instances.
        cancelSubscription();
        this.listener = null;
    }

    /**
     * Turns a full list reply into the callback's result. Ids already in categoryMap reuse the
     * cached Category2 without updating its count; only new ids get boards_count. Example: id A
     * cached with count 2 and listed with 5 reaches the callback still at 2.
     */
    private void handleCategoriesResponse(JsonResponse response, AsyncCallbacks.Callback<List<Category2>> callback) {
        // A null reply is logged and dropped; the callback is not invoked at all in that case.
        if (response == null) {
            Log.w(LOG_TAG, "handleCategoriesResponse(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            List<Category2> categories = new ArrayList<>();

            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataCategories = data.getDataList("categories");
                if (dataCategories != null) {
                    for (JsonData c_: dataCategories) {
                        String id = c_.getString("id");
                        // The long is narrowed to int; a value beyond int range wraps.
                        int binderCount = (int) c_.getLong("boards_count");

                        Category2 category = categoryMap.get(id);
                        if (category == null) {
                            category = new Category2();
                            category.setItemId(id);
                            category.setObjectId(sdk.getUserId());
                            category.setCount(binderCount);

                            categoryMap.put(id, category);
                        }

                        categories.add(category);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(categories);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Applies change records to categoryMap. ADD reuses a cached instance if one exists; UPDATE
     * sets the count only on cached ids; DELETE removes the entry. UPDATE or DELETE for an unknown
     * id, and any other operation value, are dropped. A non-SUCCESS reply is ignored and no error
     * is reported.
     */
    private void handleCategoriesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(LOG_TAG, "handleCategoriesUpdate(), no response content!");
            return;
        }

        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            List<Category2> updatedArray = new ArrayList<>();
            List<Category2> addedArray = new ArrayList<>();
            List<Category2> deletedArray = new ArrayList<>();

            JsonData data = response.getData();
            if (data != null) {
                List<JsonData> dataCategories = data.getDataList("categories");
                if (dataCategories != null) {
                    for (JsonData c_: dataCategories) {
                        String id = c_.getString("id");
                        int binderCount = (int) c_.getLong("boards_count");
                        String operation = c_.getString("operation");

                        if ("ADD".equals(operation)) {
                            Category2 category = categoryMap.get(id);
                            if (category == null) {
                                category = new Category2();
                                category.setItemId(id);
                                category.setObjectId(sdk.getUserId());
                                category.setCount(binderCount);

                                categoryMap.put(id, category);
                            }

                            addedArray.add(category);
                        } else if ("UPDATE".equals(operation)) {
                            Category2 category = categoryMap.get(id);
                            if (category != null) {
                                category.setCount(binderCount);

                                updatedArray.add(category);
                            }
                        } else if ("DELETE".equals(operation)) {
                            Category2 category = categoryMap.remove(id);
                            if (category != null) {
                                deletedArray.add(category);
                            }
                        }
                    }
                }
            }

            // Each non-empty group is sent in one call, in the order added, updated, deleted,
            // whatever the record order; records [DELETE x, ADD y] with x cached give
            // onCategoriesAdded([y]) and then onCategoriesDeleted([x]).
            if (listener != null) {
                if (!addedArray.isEmpty()) {
                    listener.onCategoriesAdded(addedArray);
                }
                if (!updatedArray.isEmpty()) {
                    listener.onCategoriesUpdated(updatedArray);
                }
                if (!deletedArray.isEmpty()) {
                    listener.onCategoriesDeleted(deletedArray);
                }
            }
        }
    }

    /**
     * Does nothing when requestId is null or empty; clearing it afterwards makes a repeat call a
     * no-op.
     */
    private void cancelSubscription() {
        // Cancel subscription
        if (!StringUtils.isEmpty(requestId)) {
            sdk.unregisterLongRequest(requestId);

            requestId = null;
        }
    }

}
