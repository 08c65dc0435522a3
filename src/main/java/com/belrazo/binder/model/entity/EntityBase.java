/*
 * Base for model entities that are addressed by an object id and an item id and read their
 * properties from the SDK by name. Typed getters return a default (0, false or null) when no SDK
 * is set. Otherwise they query the SDK, optionally through a per-instance cache that
 * setCacheEnabled turns on and off. requestProperty sends a RETRIEVE_PROPERTY request for one
 * property instead of reading it directly, and equality is defined by class plus both ids.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonRequest;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public abstract class EntityBase {
    protected BelrazoSdk sdk;
    protected String objectId;
    protected String itemId;
    /**
     * Caching is off until setCacheEnabled(true) is called, and the map is keyed by property name
     * only.
     */
    private boolean cacheEnabled = false;
    private Map<String, Object> cache = new HashMap<>();

    /**
     * Order matters: objectId comes before itemId.
     */
    public EntityBase(BelrazoSdk sdk, String objectId, String itemId) {
        this.sdk = sdk;
        this.objectId = objectId;
        this.itemId = itemId;
    }

    /**
     * Uses the SDK from SdkProvider with both ids empty; subclasses without their own constructor
     * go through here and set their ids afterwards.
     */
    public EntityBase() {
        this("", "");
    }

    public EntityBase(String objectId, String itemId) {
        this(SdkProvider.getSdk(), objectId, itemId);
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String id) {
        this.objectId = id;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String id) {
        this.itemId = id;
    }

    protected int getInt(String name) {
        int ret = 0;
        if (sdk == null) {
            return ret;
        }

        // With caching on, the first read of a name queries the SDK and every later read returns
        // the stored value, so changes in the SDK are not seen until the cache is cleared.
        if (cacheEnabled) {
            if (cache.containsKey(name)) {
                ret = (Integer) cache.get(name);
            } else {
                ret = sdk.getInt(objectId, itemId, name);
                cache.put(name, ret);
            }
        } else {
            ret = sdk.getInt(objectId, itemId, name);
        }
        return ret;
    }

    protected long getLong(String name) {
        long ret = 0;
        if (sdk == null) {
            return ret;
        }

        if (cacheEnabled) {
            if (cache.containsKey(name)) {
                ret = (Long) cache.get(name);
            } else {
                ret = sdk.getLong(objectId, itemId, name);
                cache.put(name, ret);
            }
        } else {
            ret = sdk.getLong(objectId, itemId, name);
        }
        return ret;
    }

    protected String getString(String name) {
        String ret = null;
        if (sdk == null) {
            return ret;
        }

        // A null result is stored too, since containsKey is true for a null value, so a missing
        // string is not queried again while caching stays on.
        if (cacheEnabled) {
            if (cache.containsKey(name)) {
                ret = (String) cache.get(name);
            } else {
                ret = sdk.getString(objectId, itemId, name);
                cache.put(name, ret);
            }
        } else {
            ret = sdk.getString(objectId, itemId, name);
        }
        return ret;
    }

    protected boolean getBoolean(String name) {
        boolean ret = false;
        if (sdk == null) {
            return ret;
        }

        if (cacheEnabled) {
            if (cache.containsKey(name)) {
                ret = (Boolean) cache.get(name);
            } else {
                ret = sdk.getBoolean(objectId, itemId, name);
                cache.put(name, ret);
            }
        } else {
            ret = sdk.getBoolean(objectId, itemId, name);
        }
        return ret;
    }

    protected void requestProperty(String name, String requestId, BelrazoSdk.ResponseHandler callback) {
        if (sdk == null) {
            return;
        }
        // Asks for a single property, and progress reporting is turned on only when a callback is
        // supplied. With no SDK the method returns without sending, and the callback is never
        // called.
        JsonRequest req = new JsonRequest("RETRIEVE_PROPERTY");
        req.setRequestId(requestId);
        req.setObjectId(objectId);
        req.setItemId(itemId);
        req.putData("properties", Arrays.asList(name));
        if (callback != null) {
            req.setReportProgress(true);
        }
        sdk.sendRequestWithHandler(req, callback);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(itemId).append('\'');
        sb.append(", mObjectId='").append(objectId).append('\'');
        sb.append('}');
        return sb.toString();
    }

    /**
     * Both enabling and disabling clear the cache, so enabling again starts with fresh reads.
     */
    public void setCacheEnabled(boolean enabled) {
        cacheEnabled = enabled;
        cache.clear();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EntityBase that = (EntityBase) o;

        // Two entities are equal only when they are of the same class and have the same item id
        // and object id. hashCode uses the same two fields, so the two methods stay consistent.
        return new EqualsBuilder().append(itemId, that.itemId).append(objectId, that.objectId).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(17, 37).append(itemId).append(objectId).toHashCode();
    }

    public static interface ChangeListener {
        public void onPropertyLoaded(String requestId, String value);

        public void onPropertyFailed(String requestId, int errorCode, String errorMessage);

        public void onPropertyProgress(String requestId, long completed, long total);
    }

    protected ArrayList<String> getStringList(String name) {
        ArrayList<String> ret = null;
        if (sdk == null) {
            return ret;
        }

        if (cacheEnabled) {
            if (cache.containsKey(name)) {
                ret = (ArrayList<String>) cache.get(name);
            } else {
                ret = sdk.getStringList(objectId, itemId, name);
                cache.put(name, ret);
            }
        } else {
            ret = sdk.getStringList(objectId, itemId, name);
        }

        return ret;
    }
}
