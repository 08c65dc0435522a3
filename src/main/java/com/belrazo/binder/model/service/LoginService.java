package com.belrazo.binder.model.service;

/**
 * Each method reports through its callback, except isLoggedIn, which answers synchronously.
 */
public interface LoginService extends AsyncCallbacks {

    public void loginWithEmail2(String email, String passcode, Callback<Void> callback);

    public void loginWithUserId2(String userId, String token, Callback<Void> callback);

    public void loginWithAccessToken2(String token, Callback<Void> callback);

    public void register3(String email, String firstName, String lastName,
                          String passcode, String timeZone, Callback<Void> callback);

    public void loginWithOrgId2(String clientId, String secret, String orgId, String uniqueId, Callback<Void> callback);

    public boolean isLoggedIn();

}
