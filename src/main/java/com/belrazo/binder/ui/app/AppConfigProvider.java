/*
 * Single-method source of an AppConfig; DefaultAppConfigProvider returns a lazily built one.
 */
package com.belrazo.binder.ui.app;

public interface AppConfigProvider {
    AppConfig getProvider();
}
