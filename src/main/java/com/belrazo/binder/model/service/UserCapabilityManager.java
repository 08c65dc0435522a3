/*
 * Keeps capability limits fetched from the SDK in a lazily created singleton, with one map for the
 * current user and one for a session owner. Each fetch method sends one request and hands its
 * reply, with the matching map, to handleUserCapResponse. That method writes a fixed set of keys,
 * storing boolean flags as 1 or 0. getCapability reads from either map and falls back to the
 * caller's default for any name not yet stored.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
public class UserCapabilityManager implements UserCapabilityService {
    private static final String TAG = UserCapabilityManager.class.getSimpleName();

    /**
     * Volatile together with the double check in getInstance: at most one manager is created
     * across threads, and readers see it fully constructed.
     */
    private static volatile UserCapabilityService instance;
    private BelrazoSdk connection;

    /**
     * Filled by fetchUserCap2 and read by getCapability when type is 0.
     */
    private Map<String, Long> userCaps = new HashMap<>();
    /**
     * Filled by fetchSessionOwnerCap2 and read by getCapability for any type other than 0. There
     * is only one map, so values from the latest session fetch overwrite earlier ones key by key.
     */
    private Map<String, Long> sessionOwnerCaps = new HashMap<>();

    /**
     * Private, so instances are obtained only through getInstance.
     */
    private UserCapabilityManager() {
        this.connection = SdkProvider.getSdk();
    }

    public static UserCapabilityService getInstance() {
        if (instance == null) {
            synchronized (UserCapabilityManager.class) {
                if (instance == null) {
                    instance = new UserCapabilityManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void fetchUserCap2(final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("GET_USER_CAP");
        req.setRequestId(UUID.randomUUID().toString());
        // The request targets the user id the SDK connection reports, not a user passed in by the
        // caller.
        req.setObjectId(connection.getUserId());

        Log.i(TAG, "fetchUserCap(), req={}", req);
        connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleUserCapResponse(response, userCaps, callback);
            }
        });
    }

    @Override
    public void fetchSessionOwnerCap2(String sessionKey, final Callback<Void> callback) {
        // An empty key is logged and nothing is sent; the callback gets an error.
        if (StringUtils.isEmpty(sessionKey)) {
            Log.w(TAG, "fetchSessionOwnerCap(), <sessionKey> cannot be empty!");
            if (callback != null) {
                callback.onError(404, "No session key");
            }
        } else {
            JsonRequest req = new JsonRequest("GET_MEET_OWNER_USER_CAP");
            req.setRequestId(UUID.randomUUID().toString());
            req.setObjectId(connection.getUserId());
            req.putData("session_key", sessionKey);
            Log.i(TAG, "fetchSessionOwnerCap(), req={}", req);

            connection.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleUserCapResponse(response, sessionOwnerCaps, callback);
                }
            });
        }
    }

    @Override
    public long getCapability(int type, String name, long defaultVal) {
        Long val = null;
        if (type == 0) {
            val = userCaps.get(name);
        } else {
            val = sessionOwnerCaps.get(name);
        }

        return val != null ? val.longValue() : defaultVal;
    }

    /**
     * The userCaps parameter shadows the field and may be either map. Only the listed keys are
     * written. A success reply without data or user_cap leaves the map unchanged but still
     * completes.
     */
    protected void handleUserCapResponse(JsonResponse response, Map<String, Long> userCaps, final Callback<Void> callback) {
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            JsonData data = response.getData();
            if (data != null) {
                JsonData dataUserCap = data.getData("user_cap");
                if (dataUserCap != null) {
                    userCaps.put("board_history_max", dataUserCap.getLong("board_history_max"));
                    // Booleans become 1 or 0 so they fit the Long map and can be read through
                    // getCapability like the numeric limits.
                    userCaps.put("allow_meet_voip", dataUserCap.getBoolean("allow_meet_voip") ? 1l : 0l);
                    userCaps.put("allow_meet_telephony", dataUserCap.getBoolean("allow_meet_telephony") ? 1l : 0);
                    userCaps.put("team_members_max", dataUserCap.getLong("team_members_max"));

                    userCaps.put("user_boards_max", dataUserCap.getLong("user_boards_max"));
                    userCaps.put("board_users_max", dataUserCap.getLong("board_users_max"));
                    userCaps.put("board_pages_max", dataUserCap.getLong("board_pages_max"));

                    userCaps.put("session_users_max", dataUserCap.getLong("session_users_max"));
                    userCaps.put("user_cloud_max", dataUserCap.getLong("user_cloud_max"));

                    userCaps.put("monthly_upload_max", dataUserCap.getLong("monthly_upload_max"));
                    userCaps.put("monthly_upload_current", dataUserCap.getLong("monthly_upload_current"));
                    userCaps.put("monthly_upload_time_left", dataUserCap.getLong("monthly_upload_time_left"));
                    userCaps.put("client_max_body_size", dataUserCap.getLong("client_max_body_size"));

                    userCaps.put("meet_duration_max", dataUserCap.getLong("meet_duration_max"));
                    userCaps.put("allow_meet_recording", dataUserCap.getBoolean("allow_meet_recording") ? 1l : 0l);

                    userCaps.put("user_agent_max", dataUserCap.getLong("user_agent_max"));
                    userCaps.put("require_domain_suffix", dataUserCap.getBoolean("require_domain_suffix") ? 1l : 0l);
                    userCaps.put("group_boards_max", dataUserCap.getLong("group_boards_max"));
                }
            }

            // The callback runs after the map is written, so getCapability called from onCompleted
            // already sees the new values.
            if (callback != null) {
                callback.onCompleted(null);
            }
        } else {
            // On failure the map is left as it was, so values from an earlier successful fetch
            // remain readable.
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }

    }
}
