package com.belrazo.binder.ui.feature2;

/**
 * Exception used by the {@link FeatureFlags} class when an override of a flag value was requested,
 * but the flag value is not overridable.
 */

public class FlagNotOverridableException extends RuntimeException {

    private int flagId;

    public FlagNotOverridableException(int flagId) {
        this.flagId = flagId;
    }

    @Override
    public String getMessage() {
        return "Flag with id " + flagId + " is not overridable";
    }
}
