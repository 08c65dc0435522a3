package com.belrazo.binder.ui.flags.model;

/**
 * Utility class for the FeatureFlags class - defines the value of a flag, and if that value can be
 * overriden.
 */

public class FlagValue {

    protected boolean value = false;
    protected boolean overridable = true;

    public FlagValue(boolean value, boolean overridable) {
        this.value = value;
        this.overridable = overridable;
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }

    public boolean isOverridable() {
        return overridable;
    }
}
