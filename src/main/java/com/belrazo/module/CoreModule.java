package com.belrazo.module;

/**
 * The core part of the app (the binder SDK and its screens); BinderApplication registers it with
 * BinderAppDelegate.addModule.
 */
public class CoreModule {
}
