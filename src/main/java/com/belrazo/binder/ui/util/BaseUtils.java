package com.belrazo.binder.ui.util;

/**
 * Base abstract utility class.
 */
public abstract class BaseUtils {

    /**
     * Evaluates to the simple class name, "BaseUtils".
     */
    private static final String TAG = BaseUtils.class.getSimpleName();
}
