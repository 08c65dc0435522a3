/*
 * Sends login and registration requests through the SDK taken from SdkProvider at construction.
 * Every login method sends a LOGIN request whose "type" field picks the credential kind (email,
 * user_id, token or client) and fills the matching fields. register sends a REGISTER request with
 * the new user's profile. Each method throws IllegalStateException before building anything if the
 * SDK is null. It then gives the request a fresh random id. A SUCCESS result maps to
 * onCompleted(null) and anything else to onError with the response's code and description. A null
 * callback is skipped.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class LoginServiceImpl implements LoginService {
    private static final String TAG = LoginServiceImpl.class.getSimpleName();
    /**
     * Fixed at construction; if SdkProvider had no SDK then, every method throws rather than send.
     */
    private BelrazoSdk sdk;

    public LoginServiceImpl() {
        this.sdk = SdkProvider.getSdk();
    }

    @Override
    public void loginWithEmail(String email, String passcode, final Callback<Void> callback) {
        // Checked on every call rather than in the constructor, so building the service never
        // throws.
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // The request id is random per call and is not kept, because the handler sent with the
        // request receives the response directly.
        JsonRequest req = new JsonRequest("LOGIN");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.putData("type", "email");
        req.putData("email", email);
        // Here the passcode argument is sent under the key "password", while register sends it
        // under "passcode".
        req.putData("password", passcode);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "loginWithEmail(), response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
                    if (callback != null) {
                        // Login reports no data on success; the callback receives null as its Void
                        // result.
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
    public void loginWithUserId(String userId, String token, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        // The user_id type pairs the user id with a token, unlike loginWithAccessToken, which
        // sends the token alone.
        req.putData("type", "user_id");
        req.putData("user_id", userId);
        req.putData("token", token);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "loginWithUserId(), response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void loginWithAccessToken(String token, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        JsonRequest req = new JsonRequest("LOGIN");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        // Only the token is sent; no user id or email goes with it.
        req.putData("type", "token");
        req.putData("token", token);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "loginWithAccessToken(), response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void register(String email, String firstName, String lastName,
                          String passcode, String timeZone, final Callback<Void> callback) {
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Registration uses its own REGISTER request, but success is reported the same way as a
        // login, with onCompleted(null).
        JsonRequest req = new JsonRequest("REGISTER");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.putData("email", email);
        req.putData("first_name", firstName);
        req.putData("last_name", lastName);
        req.putData("passcode", passcode);
        // timeZone is sent as given, with no format check.
        req.putData("timezone", timeZone);
        // The log line lists email, names and time zone but leaves the passcode out.
        Log.i(TAG, "register(), email={}, fn={}, ln={}, tz={}", email, firstName, lastName, timeZone);
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "loginWithFacebookToken(), response={}",
                        response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public void loginWithOrgId(final String clientId, final String secret, final String orgId,
                                final String uniqueId, final Callback<Void> callback) {
        Log.i(TAG, "loginWithOrgId() called ");
        if (sdk == null) {
            throw new IllegalStateException("The SDK must not be null");
        }
        // Client login shares the LOGIN request with the other logins and differs only in type
        // "client" and its fields.
        JsonRequest req = new JsonRequest("LOGIN");
        String requestId = UUID.randomUUID().toString();
        req.setRequestId(requestId);
        req.putData("type", "client");
        req.putData("client_id", clientId);
        req.putData("secret", secret);
        req.putData("unique_id", uniqueId);
        // orgId is optional: null or empty leaves org_id out of the request, so it carries only
        // client_id, secret and unique_id.
        if (!StringUtils.isEmpty(orgId)) {
            req.putData("org_id", orgId);
        }
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                Log.i(TAG, "loginWithOrgId(), response={}", response);
                if (response.getResultType() == JsonResponse.ResultType.SUCCESS) {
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
    public boolean isLoggedIn() {
        if (sdk == null) {
            throw new IllegalStateException("SDK cannot be null");
        }
        // Returns the SDK's connection state; it sends no request and takes no callback, yet still
        // throws when the SDK is missing.
        return sdk.isConnected();
    }

}
