package com.belrazo.binder.ui.feature2;

import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;

import com.belrazo.binder.ui.flags.model.FlagValue;

/**
 * Holds feature flags backed by boolean resources. A flag value is read from the resources on
 * first access, cached, and can then be overridden at runtime.
 */

public final class FeatureFlags {

    private static final String TAG = FeatureFlags.class.getSimpleName();
    private static FeatureFlags instance = null;

    private Context context;

    private SparseArray<FlagValue> flags = new SparseArray<FlagValue>();

    private FeatureFlags() {
    }

    /**
     * Context must be set before attempting to access to the resource flag, otherwise {@link
     * NullPointerException} will be thrown.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    public static FeatureFlags getInstance() {
        if (instance == null) {
            synchronized (FeatureFlags.class)// make thread safe
            {
                if (instance == null) {
                    instance = new FeatureFlags();
                }
            }
        }
        return instance;
    }

    private FlagValue getFlag(int flagId) {
        FlagValue flag = flags.get(flagId);
        if (flag != null) {
            return flag;
        } else {
            Resources resources = context.getResources();
            boolean value = resources.getBoolean(flagId);
            flag = new FlagValue(value, true);//value from a resources is overridable
            flags.put(flagId, flag);
            return flag;
        }
    }

    /**
     * Returns true if the flag is enabled
     */
    public boolean isEnabled(int flagId) {
        return getFlag(flagId).isValue();
    }

    public void enableFlag(int flagId) {
        if (!getFlag(flagId).isOverridable()) {
            throw new FlagNotOverridableException(flagId);
        } else {
            getFlag(flagId).setValue(true);
        }
    }

    public void disableFlag(int flagId) {
        if (!getFlag(flagId).isOverridable()) {
            throw new FlagNotOverridableException(flagId);
        } else {
            getFlag(flagId).setValue(false);
        }
    }
}
