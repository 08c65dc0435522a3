package com.belrazo.binder.callback;

/**
 *
 * Marker interface for session payloads.
 *
 */
public interface TokenMarker {

}
