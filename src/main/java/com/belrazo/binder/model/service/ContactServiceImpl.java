/*
 * Sends contact requests through the SDK for the Contact given to init. Each method builds a
 * JsonRequest with a fresh random request id and sends it with sendRequestWithHandler. The
 * response is turned into onCompleted or onError on the caller's callback, which may be null. init
 * must run before any request, because every method reads both sdk and user. release clears sdk,
 * so later requests fail with a NullPointerException.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ContactServiceImpl implements ContactService {
    private static final String TAG = ContactServiceImpl.class.getSimpleName();
    /**
     * Protected so subclasses can read the contact set by init.
     */
    protected Contact user;
    private BelrazoSdk sdk;

    public ContactServiceImpl() {
    }

    @Override
    public void init(BelrazoSdk sdk, Contact user) {
        this.sdk = sdk;
        this.user = user;
    }

    @Override
    public void release() {
        // Only sdk is cleared; user keeps its reference until init runs again.
        sdk = null;
    }

    @Override
    public void retrieveSharedBinders(final Callback<List<Userboard>> callback) {
        JsonRequest req = new JsonRequest("RETRIEVE_SHARED_BOARDS");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        // The SDK's user id becomes the request object id and the owner of each Userboard built
        // below, while the contact's own user id goes in the data.
        final String userId = sdk.getUserId();
        req.setObjectId(userId);
        req.putData("user_id", user.getUserId2());
        Log.i(TAG, "retrieveSharedBinders(), request={}", req);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "retrieveSharedBinders(), response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    JsonData json = response.getData();
                    List<Userboard> userBinders = new ArrayList<>();
                    List<JsonData> list = json.getDataList("boards");
                    if (list != null) {
                        for (JsonData data : list) {
                            // Each board entry yields a Userboard whose item id is the board id
                            // and whose object id is the SDK user id captured before sending;
                            // example: boards [{id:"b1"},{id:"b2"}] give two Userboards in that
                            // order.
                            String boardId = data.getString("id");
                            Userboard userboard = new Userboard();
                            userboard.setItemId(boardId);
                            userboard.setObjectId(userId);
                            userBinders.add(userboard);
                        }

                        if (callback != null) {
                            callback.onCompleted(userBinders);
                        }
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
    public void lookupEmailStatus(final Callback<Integer> callback) {
        JsonRequest request = new JsonRequest("LOOKUP_EMAIL_REGISTER_STATUS");
        // The lookup is made for the contact's email, sent with the SDK user id as object id.
        request.setObjectId(sdk.getUserId());
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        request.putData("email", user.getEmail());
        Log.i(TAG, "lookupEmailStatus(), request={}", request);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "lookupEmailStatus(), response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    // The register status integer is passed to the callback as is.
                    int status = data.getInt("register_status");
                    if (callback != null) {
                        callback.onCompleted(status);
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
    public void removeContact(final Callback<Contact> callback) {
        JsonRequest request = new JsonRequest("DELETE_CONTACT");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        // The request targets the contact's object id and names the contact by its item id.
        request.setObjectId(user.getObjectId());
        request.putData("contact_id", user.getItemId());
        Log.i(TAG, "removeContact(), request={}", request);
        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response,
                                   String requestId) {
                // Responses that are not yet completed are ignored, so only a completed response
                // reaches the callback.
                if (response.isCompleted()) {
                    if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                        if (callback != null) {
                            // Success carries no contact; the callback gets null.
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            }
        });
    }
}
