/*
 * Declares the ways to start a session: by email and passcode, user id and token, access token, or
 * client credentials with an org. It also declares registration. Each of these answers through a
 * Callback, and isLoggedIn reports the current state.
 */
package com.belrazo.binder.model.service;

public interface LoginService extends AsyncCallbacks {

    public void loginWithEmail(String email, String passcode, Callback<Void> callback);

    public void loginWithUserId(String userId, String token, Callback<Void> callback);

    public void loginWithAccessToken(String token, Callback<Void> callback);

    public void register(String email, String firstName, String lastName,
                          String passcode, String timeZone, Callback<Void> callback);

    public void loginWithOrgId(String clientId, String secret, String orgId, String uniqueId, Callback<Void> callback);

    public boolean isLoggedIn();

}
