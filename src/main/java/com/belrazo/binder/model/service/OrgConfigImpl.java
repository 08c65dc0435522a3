/*
 * Reads organization branding flags, branding paths and tag values from the SDK client taken at
 * construction. The four branding getters each use the profile service's name as the org id and
 * query the client on every call, with no caching. getString and getInt instead go through
 * getTags, which parses the stored org_tags JSON once and keeps it in tagsCache until reset clears
 * it.
 */
package com.belrazo.binder.model.service;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import org.apache.commons.lang3.StringUtils;
public class OrgConfigImpl implements OrgConfig {
    private static final String TAG = OrgConfigImpl.class.getSimpleName();
    private final BelrazoSdk client;
    /**
     * Parsed org_tags object; null until the first read that finds a non-empty string, and null
     * again after reset.
     */
    private JSONObject tagsCache;

    public OrgConfigImpl() {
        super();
        client = SdkProvider.getSdk();
    }

    @Override
    public boolean hasBranding() {
        boolean hasBranding = false;
        // With no profile service or an empty org id the lookup is skipped and false is returned;
        // the other branding getters follow the same guard and return false or null.
        BinderService service = MyProfileInteractorImpl.getInstance();
        if (service != null) {
            String orgId = service.getName();
            if (!StringUtils.isEmpty(orgId)) {
                hasBranding = client.getBoolean(orgId, "", "org_has_branding");
            }
        }
        return hasBranding;
    }

    @Override
    public boolean isHideLogo() {
        boolean isHideLogo = false;
        BinderService service = MyProfileInteractorImpl.getInstance();
        if (service != null) {
            String orgId = service.getName();
            if (!StringUtils.isEmpty(orgId)) {
                isHideLogo = client.getBoolean(orgId, "", "org_is_hide_belrazo_logo");
            }
        }
        return isHideLogo;
    }

    @Override
    public String getCoverPath() {
        String coverPath = null;
        BinderService service = MyProfileInteractorImpl.getInstance();
        if (service != null) {
            String orgId = service.getName();
            if (!StringUtils.isEmpty(orgId)) {
                coverPath = client.getString(orgId, "", "branding_binder_cover_path");
            }
        }
        return coverPath;
    }

    @Override
    public String getWaterMarkPath() {
        String watermarkPath = null;
        BinderService service = MyProfileInteractorImpl.getInstance();
        if (service != null) {
            String orgId = service.getName();
            if (!StringUtils.isEmpty(orgId)) {
                watermarkPath = client.getString(orgId, "", "branding_record_water_mark_path");
            }
        }
        return watermarkPath;
    }

    @Override
    public String getString(String key, String defValue) {
        String result = defValue;
        JSONObject tags = getTags();
        if (tags != null) {
            // optString falls back to defValue when the key is absent; when getTags returns null,
            // the default is returned unchanged.
            result = tags.optString(key, defValue);
        }
        return result;
    }

    @Override
    public int getInt(String key, int defValue) {
        int result = defValue;
        JSONObject tags = getTags();
        if (tags != null) {
            result = tags.optInt(key, defValue);
        }
        return result;
    }

    @Override
    public void reset() {
        tagsCache = null;
    }

    /**
     * Returns an empty object when there is no client, otherwise the cached object, reading and
     * parsing org_tags only on a miss; that read is keyed by the user id, not the org id.
     * Malformed JSON caches an empty object, so later calls return defaults without parsing again.
     * A null or empty string leaves the cache null, so this returns null and the read is repeated
     * on the next call.
     */
    private JSONObject getTags() {
        JSONObject tags;
        if (client == null) {
            tags = new JSONObject();
        } else {
            if (tagsCache == null) {
                String json = client.getString(client.getUserId(), "", "org_tags");
                Log.d(TAG, "getOrgTags(), json={}", json);
                try {
                    if (!StringUtil.isNullOrEmpty(json)) {
                        tagsCache = new JSONObject(json);
                    }
                } catch (JSONException e) {
                    tagsCache = new JSONObject();
                }
            }
            tags = tagsCache;
        }
        return tags;
    }
}
