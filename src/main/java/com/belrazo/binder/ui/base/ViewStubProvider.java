package com.belrazo.binder.ui.base;

/**
 * Implemented by a fragment that puts content into its host activity's view stub.
 */
public interface ViewStubProvider {

    ViewStubCallback provideViewStub(boolean isRootView);
}
