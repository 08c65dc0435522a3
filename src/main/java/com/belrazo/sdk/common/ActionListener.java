package com.belrazo.sdk.common;

import android.view.View;

import java.util.EventListener;

/**
 * Interface to define the standard behavior to listen to an action
 */
public interface ActionListener<T> extends EventListener {
    /**
     * Receives the view that raised the action and its typed payload.
     */
    void onAction(View v, final T data);
}
