/*
 * Runs four keyword searches and hands each result list to a caller-supplied callback. Binders are
 * searched on the server through a paged SEARCH_BOARD request, whose response is parsed into
 * Userboard objects. Contacts and user groups are loaded in full from other services and filtered
 * here with a case-insensitive substring match. Pages are searched by delegating straight to
 * OrgUnitServiceImpl. The only state kept between calls is a map from board id to Userboard,
 * reused by every binder search on the same instance.
 */
package com.belrazo.binder.model.service;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.CheckableMember;
import com.belrazo.binder.model.entity.ContactItem;
import com.belrazo.binder.model.entity.UserGroup;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BinderSearcher implements SearchService2 {
    private static final String TAG = BinderSearcher.class.getSimpleName();
    private BelrazoSdk client;
    /**
     * Keyed by board id, so a board returned by several searches maps to one Userboard instance.
     * Entries are only added, never removed.
     */
    private Map<String, Userboard> userBinders = new HashMap<>();

    public BinderSearcher() {
        // The SDK client is fetched once here and reused for every request and user id lookup.
        client = SdkProvider.getSdk();
    }

    /**
     * Sends the keyword and the paging values as given, tagged with a fresh random request id and
     * the current user's id. The reply is parsed by handleSearchResponse.
     */
    @Override
    public void searchBinders(String keyword, int from, int size, final Callback<List<Userboard>> callback) {
        JsonRequest req = new JsonRequest("SEARCH_BOARD");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(client.getUserId());
        req.putData("keyword", keyword);
        req.putData("from_index", from);
        req.putData("size", size);
        Log.i(TAG, "searchBinders(), req={}", req);
        client.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleSearchResponse(response, callback);
            }
        });
    }

    /**
     * Each call builds and initialises a new ContactManager and reloads every contact, so the
     * filtering happens locally on the full list.
     */
    @Override
    public void filterBoards(final String keyword, final Callback<List<ContactItem>> callback) {
        ContactService2 interactor = new ContactManager();
        interactor.init(client, null);
        interactor.refreshContacts(new Callback<Collection<ContactItem>>() {
            @Override
            public void onCompleted(Collection<ContactItem> value) {
                handleContacts(value);
            }

            @Override
            public void onError(int errorCode, String message) {
                if(callback != null) {
                    callback.onError(errorCode, message);
                }
            }

            public void handleContacts(Collection<ContactItem> response) {
                List<ContactItem> result = new ArrayList<>();
                if(response != null) {
                    for(ContactItem contact : response) {
                        // A contact matches if the keyword occurs in any of these seven fields,
                        // ignoring case, and it is added once even when several fields match. For
                        // example, "ann" matches a first name "Joanne".
                        if(containsIgnoreCase(contact.getLastName(), keyword) ||
                           containsIgnoreCase(contact.getFirstName(), keyword) ||
                           containsIgnoreCase(contact.getDisplayName(), keyword) ||
                           containsIgnoreCase(contact.getEmail(), keyword) ||
                           containsIgnoreCase(contact.getDepartment(), keyword) ||
                           containsIgnoreCase(contact.getDivision(), keyword) ||
                           containsIgnoreCase(contact.getPhoneNumber(), keyword)) {
                           result.add(contact);
                        }
                    }
                }
                // A null contact collection still completes, with an empty list.
                if(callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    @Override
    public void searchItems(final String keyword, final Callback<List<UserGroup>> callback) {
        BinderListService interactor = new TeamManager2();
        interactor.loadBinders(new Callback<Collection<UserGroup>>() {
            @Override
            public void onCompleted(Collection<UserGroup> value) {
                handleUserGroups(value);
            }

            @Override
            public void onError(int errorCode, String message) {
                if(callback != null) {
                    callback.onError(errorCode, message);
                }
            }

            public void handleUserGroups(Collection<UserGroup> response) {
                List<UserGroup> result = new ArrayList<>();
                if(response != null) {
                    for(UserGroup group : response) {
                        // Only groups of type 10 are considered, and for those only the name is
                        // matched.
                        if(group.getType() == 10) {
                            if(containsIgnoreCase(group.getName(), keyword)) {
                                result.add(group);
                            }
                        }
                    }
                }
                if(callback != null) {
                    callback.onCompleted(result);
                }
            }
        });
    }

    @Override
    public void searchPages(String keyword, final Callback<List<CheckableMember>> callback) {
        // The caller's callback is passed through unchanged, so results and errors come straight
        // from OrgUnitServiceImpl.
        OrgUnitService interactor = new OrgUnitServiceImpl();
        interactor.searchGroupMembers(null, keyword, 0, 200, callback);
    }

    /**
     * On SUCCESS this always calls onCompleted, with an empty list when the data or "boards" is
     * missing. Any other result type goes to onError.
     */
    private void handleSearchResponse(JsonResponse response, final Callback<List<Userboard>> callback) {
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            // parse the data
            List<Userboard> result = new ArrayList<>();
            JsonData data = response.getData();
            if(data != null) {
                List<JsonData> binders = data.getDataList("boards");
                if(binders != null) {
                    for(JsonData boardData : binders) {
                        String id = boardData.getString("id");
                        Userboard userBinder = userBinders.get(id);
                        // A new Userboard takes the current user's id as its object id and is
                        // cached before it is added to the result.
                        if(userBinder == null) {
                            userBinder = new Userboard();
                            userBinder.setItemId(id);
                            userBinder.setObjectId(client.getUserId());
                            userBinders.put(id, userBinder);
                        }
                        result.add(userBinder);
                    }
                }
            }
            if(callback != null) {
                callback.onCompleted(result);
            }
        } else if(callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Returns false when either string is null or empty, so an empty keyword matches nothing. For
     * example, "Smith" with "MI" lowercases to "smith" and "mi", indexOf gives 1, and the method
     * returns true.
     */
    private boolean containsIgnoreCase(String actual, String keyword) {
        boolean found = false;
        if(!TextUtils.isEmpty(actual) && !TextUtils.isEmpty(keyword)) {
            String lowerCaseSrcString = actual.toLowerCase();
            if (lowerCaseSrcString.indexOf(keyword.toLowerCase()) != -1) {
                found = true;
            }
        }
        return found;
    }
}
