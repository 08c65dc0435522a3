package com.belrazo.binder.ui.base;

/**
 * Implemented by a fragment that configures its host's action bar. The host asks again whenever
 * the fragment comes to the top of its stack.
 */
public interface ActionBarProvider {

    /**
     * @param isRootView true when the fragment is the only one on its stack.
     * @return the configuration to apply, or null to keep the bar as it is.
     */
    ActionBarCallback provideActionBar(boolean isRootView);
}
