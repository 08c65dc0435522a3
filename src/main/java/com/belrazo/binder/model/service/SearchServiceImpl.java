package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Feed;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.model.entity.Todo2;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class SearchServiceImpl implements SearchService {
    private final static String TAG = SearchServiceImpl.class.getSimpleName();

    /**
     * Fetched once in the constructor, so every search from this instance goes through the same
     * SDK client.
     */
    private BelrazoSdk client;

    public SearchServiceImpl() {
        this.client = SdkProvider.getSdk();
    }

    @Override
    public <T extends EntityBase> void searchFirstPage(String keyword,
                                               T binder, // Userboard or Binder
                                               SearchCallback cb) {
        // The first page means starting at index 0 with up to 100 results.
        search(keyword, binder, 0, 100, cb);
    }

    public <T extends EntityBase> void search(String keyword,
                                              T binder, // Userboard or Binder
                                              final int fromIndex, final int size,
                                              final SearchCallback cb) {
        // A Userboard supplies its board id and a Binder2 its object id; any other EntityBase, or
        // null, leaves the id null.
        String binderId = null;
        if (binder instanceof Userboard) {
            binderId = ((Userboard) binder).getBoardId();
        } else if (binder instanceof Binder2) {
            binderId = binder.getObjectId();
        }

        // When no id is found the request is not sent and cb is never called, so a caller gets no
        // result and no failure.
        if (StringUtils.isEmpty(binderId)) {
            Log.w(TAG, "search(), no object!");
            return;
        }

        // send search request
        final String objectId = binderId;
        JsonRequest req = new JsonRequest("SEARCH_BOARD_CONTENT");
        // Each call gets a fresh random request id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.putData("keyword", keyword);
        req.putData("from_index", fromIndex);
        req.putData("size", size);
        Log.i(TAG, "search(), req={}", req);

        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResultType result = resp.getResultType();
                if (result == JsonResponse.ResultType.SUCCESS) {
                    // All three lists exist before the data is read, so a success without data
                    // reports three empty lists.
                    List<Feed> feedResults = new ArrayList<>();
                    List<Page2> pageResults = new ArrayList<>();
                    List<Todo2> todoResults = new ArrayList<>();

                    JsonData respData = resp.getData();
                    if (respData != null) {
                        // add feeds
                        List<JsonData> feeds = respData.getDataList("feeds");
                        if (feeds != null) {
                            for (JsonData entry : feeds) {
                                String feedId = entry.getString("id");

                                // Only the id and binder id are filled in; the rest of each result
                                // object is left at its defaults.
                                Feed feed = new Feed();
                                feed.setItemId(feedId);
                                feed.setObjectId(objectId);

                                feedResults.add(feed);
                            }
                        }

                        // add pages
                        List<JsonData> pages = respData.getDataList("pages");
                        if (pages != null) {
                            for (JsonData entry : pages) {
                                String pageId = entry.getString("id");

                                Page2 page = new Page2();
                                page.setItemId(pageId);
                                page.setObjectId(objectId);

                                pageResults.add(page);
                            }
                        }

                        // add todos
                        List<JsonData> todos = respData.getDataList("todos");
                        if (todos != null) {
                            for (JsonData entry : todos) {
                                String todoId = entry.getString("id");

                                Todo2 todo = new Todo2();
                                todo.setItemId(todoId);
                                todo.setObjectId(objectId);

                                todoResults.add(todo);
                            }
                        }
                    }

                    // invoke callback
                    if (cb != null) {
                        // The keyword handed back as the matched keyword is the one sent in the
                        // request, not a value read from the response.
                        cb.onSearchResults(feedResults, pageResults, todoResults, keyword);
                    }
                } else if (cb != null) {
                    // Any non-SUCCESS result goes to onSearchFailed with the response's code and
                    // description.
                    cb.onSearchFailed(resp.getErrorCode(), resp.getErrorDescription());
                }
            }
        });
    }
}
