/*
 * Manages one SDK login session on top of SdkProvider's connection state. Callers get the shared
 * instance through createInstance and supply credentials with setClientInfo. They then call
 * doLogin, which routes to a unique-id or access-token login on the LoginService and reports back
 * through an SDKLoginListener kept in a field. Profile updates, the current account and
 * device-token registration each check SdkProvider.getSdk().isConnected() first, and do nothing or
 * return null when disconnected. unlinkAccount logs out through MyProfileInteractorImpl, and
 * release clears both the shared instance and the login service.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.service.BinderService;
import com.belrazo.binder.model.service.AsyncCallbacks.Callback;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.ViewRecycler;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.util.Log;

public class MXSdkLoginManager {
    private static final String LOG_TAG = MXSdkLoginManager.class.getSimpleName();
    /**
     * Shared instance; it is null until createInstance runs and becomes null again after
     * release().
     */
    private static MXSdkLoginManager instance;

    private Context context;
    private String appId;
    private String appSecret;
    private String orgId;
    private String callbackUrl;
    private LoginService loginInteractor = null;
    private SDKUnlinkListener unlinkListener = null;
    private SDKLoginListener loginListener = null;
    private Activity topActivity = null;
    /**
     * Chooses the logout path in doLogout; doLogin and doUniqueIdLogin both reset it to false
     * before logging in.
     */
    private boolean authLogin = false;
    /**
     * Filled lazily by updateUserProfile; uploadAvatar does nothing while it is still null.
     */
    private BinderService profileInteractor = null;

    public static MXSdkLoginManager getInstance() {
        return instance;
    }

    /**
     * The context is used only when no instance exists yet; later calls return the existing
     * manager and ignore the argument.
     */
    public static MXSdkLoginManager createInstance(Context context) {
        if (instance == null) {
            instance = new MXSdkLoginManager(context);
        }
        return instance;
    }

    /**
     * The constructor is public, so an object built directly is separate from the one
     * createInstance shares through getInstance.
     */
    public MXSdkLoginManager(Context context) {
        this.context = context;
        loginInteractor = new LoginServiceImpl();
    }

    /**
     * Stores the values that doUniqueIdLogin passes to loginWithOrgId, so this must run before a
     * unique-id login; until then those fields are null.
     */
    public void setClientInfo(final String appId,
                              final String appSecret,
                              final String orgId,
                              final String callbackUrl) {
        this.appId = appId;
        this.appSecret = appSecret;
        this.orgId = orgId;
        this.callbackUrl = "";
    }

    /**
     * Does nothing when the SDK is disconnected or profileInfo is null. Names are sent only if at
     * least one of them is non-empty, and the avatar is taken from avatarPath when set, otherwise
     * from avatarBitmap.
     */
    public void updateUserProfile(final MXSDKConfig.MXProfileInfo profileInfo) {
        BelrazoSdk sdk = SdkProvider.getSdk();
        if (!sdk.isConnected()) {
            return;
        }
        // Fetched here rather than in the constructor, so uploadAvatar's null check only passes
        // after a connected profile update.
        if (profileInteractor == null) {
            profileInteractor = MyProfileInteractorImpl.getInstance();
        }

        if (profileInfo != null) {
            Log.d(LOG_TAG, "updateUserProfile(), firName={}, lastName={}, avatar={}",
                    profileInfo.firstName, profileInfo.lastName, profileInfo.avatarPath);
            // Null names become "" so updateUserInfo never gets null. An empty name is still sent as
            // "" when the other one is set.
            if (TextUtils.isEmpty(profileInfo.firstName)) {
                profileInfo.firstName = "";
            }

            if (TextUtils.isEmpty(profileInfo.lastName)) {
                profileInfo.lastName = "";
            }

            if (!TextUtils.isEmpty(profileInfo.firstName) || !TextUtils.isEmpty(profileInfo.lastName)) {
                profileInteractor.updateUserInfo(profileInfo.firstName, profileInfo.lastName, null, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.d(LOG_TAG, "updateUserName(), success!");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.d(LOG_TAG, "updateUserName(), errorCode={}, message={}", errorCode, message);
                    }
                });
            }

            // A non-empty path wins even when avatarBitmap is also set; a null bitmap in either
            // branch makes uploadAvatar return without doing anything.
            if (!TextUtils.isEmpty(profileInfo.avatarPath)) {
                loadAvatarFromPath(profileInfo.avatarPath);
            } else {
                uploadAvatar(profileInfo.avatarBitmap);
            }
        }
    }

    /**
     * BitmapFactory.decodeFile returns null for a missing or undecodable file, and uploadAvatar
     * then ignores that null.
     */
    private void loadAvatarFromPath(String avatarPath) {
        if (!TextUtils.isEmpty(avatarPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(avatarPath);
            uploadAvatar(bitmap);
        }
    }

    /**
     * Saves the bitmap in three sizes through BitmapUtils and sends the three file paths to
     * updateUserProfilePicture; the upload result goes nowhere. The bitmap, including a caller's
     * avatarBitmap, is recycled right after the request is made, so callers must not reuse it.
     */
    private void uploadAvatar(Bitmap bitmap) {
        if(profileInteractor != null && bitmap != null){
            try{
                String smallFilePath = BitmapUtils.saveSmall(bitmap);
                String mediumFilePath = BitmapUtils.saveMedium(bitmap);
                String largeFilePath = BitmapUtils.saveLarge(bitmap);

                profileInteractor.updateUserProfilePicture(smallFilePath, mediumFilePath, largeFilePath, new Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {

                    }

                    @Override
                    public void onError(int errCode, String errMsg) {

                    }
                });

                // Reached only if all three saves and the request call returned; a throw earlier
                // skips the recycle and is only printed.
                ViewRecycler.recycleBitmap(bitmap);
            }catch(Throwable e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Nulls instance, so the next createInstance builds a new manager. This object keeps no
     * loginInteractor, so its later logins fail with -3000. profileInteractor is released, but the
     * field still holds the reference.
     */
    public void release() {
        Log.d(LOG_TAG, "release()");
        loginInteractor = null;
        instance = null;
        if (profileInteractor != null) {
            profileInteractor.release();
        }
    }

    public void updateTopActivity(Activity topActivity) {
        this.topActivity = topActivity;
    }

    /**
     * Returns null while disconnected, so callers must handle a missing id.
     */
    public String getMyUserId() {
        if (!SdkProvider.getSdk().isConnected()) {
            return null;
        }
        return SdkProvider.getSdk().getUserId();
    }

    public String getCurrentToken() {
        return "";
    }

    /**
     * The listener is kept in loginListener, so callbacks from an earlier pending login report to
     * whichever listener the latest call set. Failure codes are -1000 for a missing account or
     * identity type, 0 for an empty SSO token, and -3000 from the helpers once the login service
     * is gone.
     */
    public void doLogin(final MXSDKConfig.MXAccount account, final SDKLoginListener listener) {
        Log.d(LOG_TAG, "doLogin(), account = " + account);
        loginListener = listener;

        if (null == account || account.identityType == null) {
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-1000,
                        "MXAccount or MXAccount.identityType is null!");
            }
            return;
        }

        // When already connected, success is reported at once without checking that the given
        // account matches the session.
        if (SdkProvider.getSdk().isConnected()) {
            if (loginListener != null) {
                loginListener.onUserLoginSuccess();
            }
            return;
        }

        authLogin = false;

        // Identity types other than these two cases fall through without calling the listener at
        // all.
        switch (account.identityType) {
            case IdentityUniqueId: {
                doUniqueIdLogin(account);
                break;
            }
            case IdentityTypeSSOAccessToken: {
                if(TextUtils.isEmpty(account.userIdentity)){
                    if(null != listener){
                        listener.onUserLoginFailed(0, "Empty access token");
                    }

                    return;
                }

                loginWithAccessToken(account.userIdentity);
                break;
            }
            default:
                break;
        }

    }

    /**
     * Sends the stored appId, appSecret and orgId along with account.userIdentity; the outcome
     * reaches loginListener as it stands when the callback fires.
     */
    private void doUniqueIdLogin(MXSDKConfig.MXAccount account){
        Log.w(LOG_TAG, "doUniqueIdLogin acct=" + account.toString());
        authLogin = false;

        if(loginInteractor == null){
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-3000,
                        "Login Interactor is null!");
            }
            return;
        }

        loginInteractor.loginWithOrgId(appId, appSecret, orgId, account.userIdentity, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (loginListener != null) {
                    loginListener.onUserLoginSuccess();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (loginListener != null) {
                    loginListener.onUserLoginFailed(errCode,
                            errMsg);
                }
            }
        });
    }

    // disconnect from service
    private void doLogout(Context context, SDKUnlinkListener listener) {
        Log.w(LOG_TAG, "doLogout(), mAuthLogin=" + authLogin);
        this.unlinkListener = listener;
        // When disconnected it fails with code 110. The unlink callbacks below use the listener
        // parameter directly rather than the unlinkListener field.
        if (!SdkProvider.getSdk().isConnected()) {
            // we didn't login, so return from here
            if (listener != null) {
                listener.onUnLinkedFailed(110, "Account not login!");
            }
            return;
        }

        if (authLogin) {
            doLogoutWithOAuth(context);
        } else {
            // This local fetches the profile service on each call, so logout does not depend on
            // updateUserProfile having set the field.
            BinderService profileInteractor = MyProfileInteractorImpl.getInstance();
            profileInteractor.logout(new Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    if (listener != null) {
                        listener.onUnlinkedSuccess();
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    if (listener != null) {
                        listener.onUnLinkedFailed(errCode, errMsg);
                    }
                }
            });
        }
    }

    public void unlinkAccount(final Context context,
                              final SDKUnlinkListener listener) {
        Log.w(LOG_TAG, "unlinkAccount()");
        doLogout(context, listener);
    }

    /**
     * Returns null when not connected. The identity is the owner's unique id when present,
     * otherwise the email with IdentityBelrazoId.
     */
    public MXSDKConfig.MXAccount getCurrentAccount() {
        if (!SdkProvider.getSdk().isConnected()) {
            return null;
        }

        // Looked up on each call rather than reusing the profileInteractor field.
        BinderService profileInteractor = MyProfileInteractorImpl.getInstance();

        // isLinked is set to true unconditionally because the disconnected case already returned
        // null above.
        MXSDKConfig.MXAccount curAcct = new MXSDKConfig.MXAccount();
        curAcct.isLinked = true;
        Contact userObject = profileInteractor.getOwner();
        if (userObject.getUniqueId() != null) {
            Log.w(LOG_TAG, "getCurrentAccount uniqueId");
            curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityUniqueId;
            curAcct.userIdentity = userObject.getUniqueId();
        } else {
            curAcct.identityType = MXSDKConfig.MXUserIdentityType.IdentityBelrazoId;
            curAcct.userIdentity = userObject.getEmail();
        }

        curAcct.firstName = userObject.getFirstName();
        curAcct.lastName = userObject.getLastName();
        // When the owner has no 4x picture, userAvatarPath keeps whatever MXAccount initializes it
        // to.
        if (userObject.getPicture4x() != null) {
            curAcct.userAvatarPath = userObject.getPicture4x();
        }

        Log.i(LOG_TAG, "getCurrentAccount curAcct=" + curAcct.toString());

        return curAcct;
    }

    public void registerGCMBelrazoNotification(String gcmAppRegId) {

        // A token given while disconnected, or an empty one, is dropped rather than stored, so
        // callers must register again after login.
        if (SdkProvider.getSdk().isConnected() && !TextUtils.isEmpty(gcmAppRegId)) {
            SdkProvider.getSdk().updateDeviceToken(gcmAppRegId);
        }
    }

    /**
     * Package-private, so only code in com.belrazo.sdk can implement it directly; outside code
     * uses the public SDKLoginSignUpListener, which adds no methods.
     */
    interface SDKLoginListener {
        public void onUserLoginSuccess();

        public void onUserLoginFailed(int errCode, String errMsg);
    }

    public interface SDKLoginSignUpListener extends SDKLoginListener {

    }

    interface SDKSignupListener {
        public void onSignUpped(boolean b);
    }

    public interface SDKUnlinkListener {
        public void onUnlinkedSuccess();

        public void onUnLinkedFailed(int errCode, String errMsg);
    }

    public interface SdkLoginCallback {
        public abstract void onLoginSuccess();

        public abstract void onLoginFailed();

        public abstract void onLogout(int reason);
    }

    /**
     * Same flow as doUniqueIdLogin but keyed only by the token; results go to loginListener as
     * read when the callback fires.
     */
    private int loginWithAccessToken(String accessToken){
        if(loginInteractor == null){
            if (loginListener != null) {
                loginListener.onUserLoginFailed(-3000,
                        "Login Interactor is null!");
            }
            return 0;
        }

        loginInteractor.loginWithAccessToken(accessToken, new Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                if (loginListener != null) {
                    loginListener.onUserLoginSuccess();
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (loginListener != null) {
                    loginListener.onUserLoginFailed(errCode, errMsg);
                }
            }
        });
        return 0;
    }

    public String getServiceDomainName() {
        return "";
    }

    private void doLogoutWithOAuth(Context context) {
        Log.w(LOG_TAG,"doLogoutWithOAuth(), mAuthLogin=" + authLogin);

        new OAuthLogoutTask().execute();
    }

    private class OAuthLogoutTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
