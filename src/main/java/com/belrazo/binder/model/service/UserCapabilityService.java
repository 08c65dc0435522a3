/*
 * Declares asynchronous capability fetches for the user and a session owner, plus lookup with a
 * default.
 */
package com.belrazo.binder.model.service;

public interface UserCapabilityService extends AsyncCallbacks {

    void fetchUserCap2(Callback<Void> callback);

    void fetchSessionOwnerCap2(String sessionKey, Callback<Void> callback);

    long getCapability(int type, String name, long defaultValue);
}
