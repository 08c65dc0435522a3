package com.belrazo.binder.callback;

/**
 *
 * Marker interface.
 *
 */
public interface FlagMarker {

}
