package com.belrazo.module;

/**
 * The extensions built on the core (integrations such as the embedding SDK); BinderApplication
 * registers it with BinderAppDelegate.addModule.
 */
public class ExtensionModule {
}
