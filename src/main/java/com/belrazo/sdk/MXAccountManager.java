/*
 * Holds one process-wide account manager that picks the server endpoints, starts the binder app
 * delegate, and links or unlinks one user through MXSdkLoginManager. createInstance builds the
 * manager once. Its constructor writes the endpoint settings into SDKConstant, and
 * initApplicationDelegate then runs initLoginManager, which is the only place that sets the
 * initialized flag; in a sub-process that step is skipped. setupUser checks the identity, first
 * unlinks a different linked user and then calls itself again, fills the pending account and hands
 * off to linkAccount. linkAccount calls doLogin and races it against a timeout posted on the main
 * looper. Nearly every public method returns early until the manager is initialized.
 */
package com.belrazo.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.lifecycle.ActivityLifecycleTracker;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.app.AppConfigProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.BitmapUtils;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.sdk.MXSDKConfig.MXAccount;
import com.belrazo.sdk.MXSDKConfig.MXClientAppInfo;
import com.belrazo.sdk.MXSDKConfig.MXProfileInfo;
import com.belrazo.sdk.MXSDKConfig.MXUserInfo;
import com.belrazo.util.Log;

import java.io.File;
import java.util.UUID;

/**
 * Outside the constructor and initialize, the fields account, linkedAccount, deviceToken and
 * loginManager are read and written without locking, including from the login and unlink
 * callbacks.
 */
public class MXAccountManager {
    private final static String logTag = MXAccountManager.class.getSimpleName();

    // Timeout in seconds for the next link attempt.
    private int linkTimeoutSeconds = 150;

    /**
     * Called with false on a failed check, a timeout or a login failure, and with true after a
     * login succeeds or when setupUser finds the account already linked.
     */
    public interface MXAccountLinkListener {
        void onLinkAccountDone(boolean isSuccess);
    }

    public interface MXAccountInitializeListener {
        void onInitializeAccountDone(boolean isSuccess);
    }

    /**
     * Receives the old identity after a successful unlink, and null when the manager is not
     * initialized, nothing is linked, or the unlink fails. setupUser uses that null to decide
     * whether to retry.
     */
    public interface MXAccountUnlinkListener {
        void onUnlinkAccountDone(MXUserInfo oldAccount);
    }

    /*
     * This is an instance for the only one user account , it is the entry point of SDK.
     * It manage the all resource of SDK.
     */
    private static MXAccountManager instance;

    /**
     * Created lazily in initLoginManager and recreated after each successful unlink. It stays null
     * in a sub-process, because initLoginManager is never reached there.
     */
    private MXSdkLoginManager loginManager;
    // Context.
    private Context context;
    /**
     * The account confirmed by login. Its isLinked flag, together with the SDK connection state,
     * decides the result of isLinked().
     */
    private MXAccount linkedAccount;
    /**
     * Becomes true only at the end of initLoginManager, so every public API that checks it stays
     * inert in a sub-process.
     */
    private boolean initialized = false;
    /**
     * Kept so that a token supplied before the link completes can be registered by
     * handleLoginSuccess once login succeeds.
     */
    private String deviceToken;

    /**
     * When appInfo is present, the delegate gets an SDKBizServerFactory, whose provider reads
     * SDKConstant on every call and so sees the endpoints the constructor chose.
     */
    private void initApplicationDelegate() {
        AppConfigProvider bizServerFactory = null;
        if (null == appInfo) {
            appInfo.isSandBox = false;
        } else {
            bizServerFactory = new SDKBizServerFactory();
        }

        synchronized (this) {
            // The data folder and config provider are set in every process; the steps after the
            // sub-process check run only in the main process.
            BinderAppDelegate.getInstance().createAppDataFolder(context);
            BinderAppDelegate.getInstance().setBizServerFactory(bizServerFactory);
            if (UiUtils.isInSubProcess(context)) {
                Log.w(logTag, "initApplicationDelegate, RemoteService Progress ignore below steps!");
                return;
            }

            // The delegate and internal SDK are started before initLoginManager because that
            // method reads SdkProvider.getSdk() to check for an existing connection.
            BinderAppDelegate.getInstance().initialize((Application)context);
            BinderAppDelegate.getInstance().initInternalSdk();
            initLoginManager();
        }
    }

    /**
     * @param  appContext : App context.
     * @param  appInfo  : Sand box server or real server.
     */
    private MXAccountManager(Context appContext, MXClientAppInfo appInfo) {
        // These static endpoint writes happen before the lock and before the initialized check, so
        // they change SDKConstant for the whole process even when construction later returns
        // early.
        if (appInfo.isSandBox) {
            SDKConstant.BOARD_DOMAIN_URL = SDKConstant.SANDBOX_BOARD_DOMAIN_URL;
            SDKConstant.BOARD_DOMAIN_WSS = SDKConstant.SANDBOX_BOARD_DOMAIN_WSS;
        }
        // Cross-DC is enabled only when both the URL and the WSS value match one of the two known
        // pairs. A mismatch on either value, for example a matching URL with a different WSS,
        // falls through to false.
        if (SDKConstant.MX_BOARD_DOMAIN_URL.equals(SDKConstant.BOARD_DOMAIN_URL) && SDKConstant.MX_BOARD_DOMAIN_WSS.equals(SDKConstant.BOARD_DOMAIN_WSS)) {
            SDKConstant.CROSSDC_ENABLED = true;
        } else if (SDKConstant.GH_BOARD_DOMAIN_URL.equals(SDKConstant.BOARD_DOMAIN_URL) && SDKConstant.GH_BOARD_DOMAIN_WSS.equals(SDKConstant.BOARD_DOMAIN_WSS)) {
            // The second known pair also overrides both resource-server values that
            // BizServerProviderImpl returns.
            SDKConstant.RSC_SERVER_CN = "https://rscn.example";
            SDKConstant.RSC_SERVER_US = "https://rsc.example";
            SDKConstant.CROSSDC_ENABLED = true;
        } else {
            SDKConstant.CROSSDC_ENABLED = false;
        }

        synchronized (this) {
            if (isInitialized()) {
                Log.w(logTag, "MXAccountManager, already initialized");
                return;
            }

            this.appInfo = appInfo;
            // An Activity context is swapped for its application context. Any other context is
            // kept and is later cast to Application, so it must be the Application itself.
            if (appContext instanceof Activity) {
                this.context = appContext.getApplicationContext();
            } else {
                this.context = appContext;
            }

            // Feature flags and the foreground monitor are set up before the delegate, in every
            // process.
            FeatureFlags.getInstance().setContext((Application) context);
            ForegroundMonitor.init((Application) context);
            initApplicationDelegate();

            // A sub-process stops here without registering activity tracking; since
            // initLoginManager also returned early, initialized stays false.
            if (UiUtils.isInSubProcess(appContext)) {
                Log.w(logTag, "MXAccountManager, is remoteService");
                return ;
            }
            com.belrazo.binder.lifecycle.ActivityLifecycleTracker.getInstance().setApplication((Application) appContext);
            ActivityLifecycleTracker.getInstance().register();
        }
        Log.w(logTag, String.format("MXAccountManager(), initialize is done!"));
    }

    /**
     * Reuses an existing manager. If the SDK is already connected, for example with a restored
     * session, it adopts the manager's current account as the linked account and as a copy for the
     * pending account. It marks the manager initialized last.
     */
    private void initLoginManager() {
        Log.w(logTag, "initLoginMgr");
        if(null == loginManager) {
            loginManager = MXSdkLoginManager.createInstance(context);
        }
        BelrazoSdk belrazoSdk = SdkProvider.getSdk();

        if (belrazoSdk.isConnected()) {
            linkedAccount = loginManager.getCurrentAccount();
            account = new MXAccount(linkedAccount);
        }
        initialized = true;
    }

    /**
     * Package-private accessors. All of them return null before createInstance and after
     * releaseInstance, except getTopActivity, which reads the lifecycle tracker directly.
     */
    static MXAccountManager currentInstance() {
        return instance;
    }

    static Activity getTopActivity() {
        return com.belrazo.binder.lifecycle.ActivityLifecycleTracker.getInstance().getCurrentActivity();
    }

    static Context getInstanceContext() {
        return instance == null ? null : instance.context;
    }

    /**
     * Does nothing while loginManager is null, which is the case in a sub-process.
     */
    void updateTopActivity(Activity activity) {
        if (null != loginManager) {
            loginManager.updateTopActivity(activity);
        }
    }

    /**
     * For a unique-ID login, it caches a copy of the locally built account marked as linked; for
     * other identity types, it takes the manager's current account. A device token stored earlier,
     * for example by setupUser, is then registered through updateDeviceToken.
     */
    private void handleLoginSuccess() {
        Log.w(logTag, "onLoginSuccess called()");
        if (null != account
         && account.identityType == MXSDKConfig.MXUserIdentityType.IdentityUniqueId) {
            // Cache the current account.
            linkedAccount = new MXAccount(account);
            linkedAccount.isLinked = true;
            Log.w(logTag, "onLoginSuccess uniqueID");
        } else {
            linkedAccount = loginManager.getCurrentAccount();
            Log.w(logTag, "onLoginSuccess none uniqueId or acct is null");
        }

        if (null != deviceToken && deviceToken.length() > 0) {
            updateDeviceToken(deviceToken);
        }
    }
    /* Public APIs */
     /**
     * @param  context : App context..
     * @param  clientId : Client ID
     * @param  clientSecret Client secret
     */
    @Deprecated
    public static MXAccountManager createInstance(Context context, String clientId, String clientSecret) throws MXSDKException.InvalidParameter {
        // Same as the sandbox overload with sandBox set to false.
        return MXAccountManager.createInstance(context, clientId, clientSecret, false);
    }

    /**
     * @param  context : App context..
     * @param  clientId : Client ID
     * @param  clientSecret Client secret
     * @deprecated  the listener is not used.
     */
    @Deprecated
    public static MXAccountManager createInstance(Context context, String clientId, String clientSecret,
            MXAccountInitializeListener listener) throws MXSDKException.InvalidParameter {
        return createInstance(context, clientId, clientSecret, false, listener);
    }
    /**
     * @param  context : App context..
     * @param  clientId : Client ID
     * @param  clientSecret Client secret
     * @param sandBox Using sandbox or not.
     */
    public static MXAccountManager createInstance(Context context, String clientId, String clientSecret, boolean sandBox) throws MXSDKException.InvalidParameter {
        // An instance that exists but is not initialized, as in a sub-process, is returned
        // unchanged below. A new manager is built only when the static field is null.
        if(null != instance && instance.isInitialized()) {
            return instance;
        }

        // Converted here as well as in the constructor, so the context stored in the instance is
        // never an Activity.
        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        if (null == instance) {
            instance = new MXAccountManager(context, new MXClientAppInfo(clientId, clientSecret, sandBox));
        }

        return instance;
    }

    /**
     * @param  context : App context..
     * @param  clientId : Client ID
     * @param  clientSecret Client secret
     * @param sandBox Using sandbox or not.
     */
    public static MXAccountManager createInstance(Context context, String clientId, String clientSecret,
                                                  boolean sandBox, MXAccountInitializeListener listener) throws MXSDKException.InvalidParameter {
        // Same steps as the four-argument overload; the listener is never stored or called.
        if(null != instance && instance.isInitialized()) {
            return instance;
        }

        if (context instanceof Activity) {
            context = context.getApplicationContext();
        }
        if (null == instance) {
            instance = new MXAccountManager(context, new MXClientAppInfo(clientId, clientSecret, sandBox));
        }

        return instance;
    }

    /**
     * Null before createInstance and after releaseInstance.
     */
    public static MXAccountManager getInstance() {
        return instance;
    }

    /**
     * Release the singleton instance.
     */
    public static void releaseInstance() {
        // Only clears the static reference and unregisters lifecycle tracking, so the next
        // createInstance builds a brand-new manager.
        synchronized (MXAccountManager.class) {
            instance = null;
            com.belrazo.binder.lifecycle.ActivityLifecycleTracker.getInstance().unregister();
        }
    }
    private MXClientAppInfo appInfo;
    private MXAccount account;

    /**
     * Does nothing; the manager is initialized when it is created.
     *
     * @param listener: not used.
     */
    public void initialize(MXAccountInitializeListener listener) throws MXSDKException.InvalidParameter {
        synchronized (this) {
            if(isInitialized()) {
                return ;
            }
        }
    }

    @Deprecated
    public void setAccountInitializeListener(MXAccountInitializeListener listener) {
    }

    public boolean setupUser(MXUserInfo userInfo, MXProfileInfo profile, String orgId, final String deviceToken, final MXAccountLinkListener listener, int timeOutSeconds) {
        // Stored before delegating and consumed when linkAccount schedules the timeout. If
        // setupUser returns before reaching linkAccount, the value stays set for the next link
        // attempt.
        linkTimeoutSeconds = timeOutSeconds;
        boolean result = setupUser(userInfo, profile, orgId, deviceToken, listener);
        return result;
    }

    /**
     * Returns true when an unlink-and-retry or a login has been started, not when linking
     * succeeded; the outcome arrives through the listener.
     */
    public boolean setupUser(final MXUserInfo userInfo, MXProfileInfo profile, String orgId, final String deviceToken, final MXAccountLinkListener listener) {
        Log.w(logTag, "setupUser() userInfo=" + userInfo);

        if(!isInitialized()) {
            Log.e(logTag, "setupUser(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (null != listener) listener.onLinkAccountDone(false);
            return false;
        }

        if(null == userInfo || null == userInfo.identityType){
            Log.e(logTag, "setupUser(), userInfo is null");
            if (null != listener) listener.onLinkAccountDone(false);
            return false;
        }

        boolean needUnLink = false;
        // TextUtils.equals is null-safe, so a linked account whose identity is null still counts
        // as a different user from a non-null identity.
        if(null != linkedAccount && linkedAccount.isLinked
                && !TextUtils.equals(linkedAccount.userIdentity, userInfo.userIdentity)) {
            needUnLink = true;
        }
        if(needUnLink) {
            Log.w(logTag, "setupUser(), switch account from " + linkedAccount.userIdentity);

            // onUnlinkedSuccess clears linkedAccount.isLinked before calling back, so the
            // recursive setupUser call gets past this check and continues to linkAccount.
            unlinkAccount(new MXAccountUnlinkListener() {
                @Override
                public void onUnlinkAccountDone(MXUserInfo oldUserInfo) {
                    Log.w(logTag, "setupUser(), unlink done and start logging...");
                    if (null != oldUserInfo) {
                        setupUser(userInfo, profile, orgId, deviceToken, listener);
                    } else {
                        Log.e(logTag, "setupUser(), unlink previous account which is null!!!");
                        if (null != listener) listener.onLinkAccountDone(false);
                    }
                }
            });
            return true;
        }

        // The same user is already linked, or the SDK is connected: the listener reports true, but
        // the method returns false.
        if(isLinked()) {
            if (null != listener) listener.onLinkAccountDone(true);
            Log.w(logTag, "setupUser already setup.");
            return false;
        }

        // The pending account object is reused across calls, so any field not overwritten below
        // keeps its previous value.
        if (null == account) {
            account = new MXAccount();
        }
        account.userIdentity = userInfo.userIdentity;
        account.identityType = userInfo.identityType;
        // The token is stored before the identity checks, so it stays set even if a check below
        // fails.
        this.deviceToken = deviceToken;

        switch (userInfo.identityType) {
            case IdentityBelrazoId: {
                break;
            }

            case IdentityUniqueId:{
                // Unlike the other failed checks, missing client credentials throw instead of
                // notifying the listener.
                if(TextUtils.isEmpty(appInfo.clientId) || TextUtils.isEmpty(appInfo.clientSecret)) {
                    throw new RuntimeException("InvalidParameter, need clientId and clientSecret!");
                }

                if (null != loginManager) {
                    loginManager.setClientInfo(appInfo.clientId, appInfo.clientSecret, orgId, null);
                }

                // This check comes after setClientInfo, so the client info is already updated even
                // when it fails.
                if(TextUtils.isEmpty(userInfo.userIdentity)) {
                    Log.e(logTag, "setupUser(), userIdentity is empty");
                    if (null != listener) listener.onLinkAccountDone(false);
                    return false;
                }

                break;
            }
            // For SSO, userIdentity carries the access token.
            case IdentityTypeSSOAccessToken:{
                if(TextUtils.isEmpty(userInfo.userIdentity)) {
                    Log.e(logTag, "setupUser(), access token is empty");
                    if (null != listener) listener.onLinkAccountDone(false);
                    return false;
                }

                break;
            }

            default: {
                break;
            }
        }



        // A non-empty avatar path takes priority. Otherwise a live bitmap is saved as a JPEG under
        // a random UUID name in the user temp folder and then recycled, which makes the caller's
        // bitmap unusable. If the folder is empty, the bitmap is left alone and the previous
        // avatar path stays.
        if (null != profile) {
            account.firstName = profile.firstName;
            account.lastName = profile.lastName;
            if(!TextUtils.isEmpty(profile.avatarPath)) {
                account.userAvatarPath = profile.avatarPath;
            } else if (null != profile.avatarBitmap && !profile.avatarBitmap.isRecycled()){
                String dist = BinderAppDelegate.getUserTmpFolder();
                if(!TextUtils.isEmpty(dist)) {
                    File file = new File(dist, UUID.randomUUID().toString());
                    account.userAvatarPath = BitmapUtils.saveAsJpeg(profile.avatarBitmap, file);
                    profile.avatarBitmap.recycle();
                }
            }
        }
        linkAccount(listener);
        return true;
    }

    public void updateDeviceToken(String deviceToken) {
        Log.i(logTag, "updateDeviceToken() called");
        if(!isInitialized()) {
            Log.e(logTag, "updateDeviceToken(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return ;
        }

        if(TextUtils.isEmpty(deviceToken)) {
            Log.e(logTag, "updateDeviceToken deviceToken is null");
            return ;
        }

        // The token is always stored; it is registered now only if linked, and otherwise
        // handleLoginSuccess registers it after login.
        this.deviceToken = deviceToken;

        if(isLinked()) {
            if(null != this.deviceToken) loginManager.registerGCMBelrazoNotification(deviceToken);
        }
    }

    public boolean updateUserProfile(MXProfileInfo profile) {
        Log.w(logTag, "updateUserProfile() profile=" + profile);
        if(!isInitialized()) {
            Log.e(logTag, "updateUserProfile(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return false;
        }

        if (null == account || null == profile) {
            Log.e(logTag, "updateUserProfile mAccount or profile is null!");
            return false;
        }

        // Only the names are copied locally, even when profile carries an avatar. The full profile
        // is sent to the server only when the SDK is connected, and the method returns true only
        // in that case.
        account.firstName = profile.firstName;
        account.lastName = profile.lastName;
        if (SdkProvider.getSdk().isConnected()) {
            loginManager.updateUserProfile(profile);
            return true;
        } else {
            Log.w(logTag, "updateUserProfile, not only, please make sure account is setup successfully!");
        }
        return false;
    }

    protected void linkAccount(final MXAccountLinkListener listener) {
        Log.w(logTag, "linkAccount");
        if(null == account) {
            Log.e(logTag, "onUserLogined(), account object is null");
            if (null != listener) listener.onLinkAccountDone(false);
            return ;
        }

        // Unlike the null-account case above, this return and the already-linked return leave the
        // listener uncalled.
        if(!isInitialized()) {
            Log.e(logTag, "linkAccount(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return ;
        }

        if(isLinked()) {
            Log.i(logTag, "linkAccount, the account is already linked!");
            return ;
        }

        final TimeOutCallback timeOutCallback = new TimeOutCallback(listener);
        // A new main-looper Handler is made for each attempt, so removeCallbacksAndMessages(null)
        // below clears only this attempt's timeout. With the default of 150 seconds, the timeout
        // fires after 150000 ms.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(timeOutCallback, linkTimeoutSeconds*1000);
        linkTimeoutSeconds = 150;//reset to default value after use it.
        loginManager.doLogin(account, new MXSdkLoginManager.SDKLoginSignUpListener(){
            @Override
            public void onUserLoginSuccess() {
                // If the timeout already reported false, a late success is undone with an unlink,
                // so the outcome the caller saw stays a failure.
                handler.removeCallbacksAndMessages(null);
                if(timeOutCallback.isTimeOut) {
                    unlinkAccount(null);
                    return ;
                }
                // Accounts other than Belrazo ID push the locally supplied name and avatar after
                // login.
                if (account.identityType != MXSDKConfig.MXUserIdentityType.IdentityBelrazoId) {
                    // The profile is pushed before handleLoginSuccess. updateUserProfile only
                    // sends it if the SDK reports a connection.
                    MXProfileInfo profile = new MXProfileInfo(
                            account.firstName, account.lastName, account.userAvatarPath);
                    updateUserProfile(profile);
                }

                handleLoginSuccess();
                // The listener runs last, so linkedAccount and any device token are already in
                // place when it sees true.
                if(null != listener) listener.onLinkAccountDone(true);
            }
            @Override
            public void onUserLoginFailed(int errCode, String errMsg) {
                handler.removeCallbacksAndMessages(null);
                // A failure after the timeout is dropped because the listener has already received
                // false.
                if(timeOutCallback.isTimeOut) {
                    return ;
                }
                if(null != listener) listener.onLinkAccountDone(false);
                linkedAccount = null;
            }
        });
    }

    /**
     * Returns true once the unlink request is sent; the old identity or null is delivered through
     * the listener.
     */
    public boolean unlinkAccount(MXAccountUnlinkListener listener) {
        Log.w(logTag, "unlinkAccount listener=" + listener);
        if(!isInitialized()) {
            Log.e(logTag, "unlinkAccount(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            if (null != listener) listener.onUnlinkAccountDone(null);
            return false;
        }

        if(!isLinked() || null == loginManager) {
            Log.w(logTag, "unlinkAccount, there isn't account linked or loginManager isn't valid!");
            if (null != listener) listener.onUnlinkAccountDone(null);
            return false;
        }

        loginManager.unlinkAccount(context, new MXSdkLoginManager.SDKUnlinkListener() {
            @Override
            public void onUnlinkedSuccess() {
                if (null != linkedAccount) {
                    Log.w(logTag, "unlinkAccount, link account isn't null!");
                    // The old account is marked unlinked first, so a setupUser retry can pass its
                    // checks. The login manager is then released and recreated through
                    // initLoginManager, the pending account is reset and chat is unlinked before
                    // the listener receives the old identity.
                    linkedAccount.isLinked = false;
                    loginManager.release();
                    loginManager = null;//workaround to force loginManager to recreate.
                    initLoginManager();
                    account.reset();

                    MXChatManager.getInstance().unlink();
                    if(null != listener) listener.onUnlinkAccountDone(new MXUserInfo(linkedAccount.userIdentity, linkedAccount.identityType));
                }
            }

            @Override
            public void onUnLinkedFailed(int errCode, String errMsg) {
                // On failure, the listener receives null and setupUser's retry path reports false;
                // the log line is written only when a listener exists.
                if(null != listener) {
                    listener.onUnlinkAccountDone(null);
                    Log.w(logTag, "unlinkAccount, done with code:"+errCode+":msg"+errMsg);
                }
            }
        });
        return true;
    }

    public boolean isLinked() {
        boolean result = true;

        if (!isInitialized()) {
            Log.e(logTag, "isLinked(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            result = false;
        } else {
            // Either source is enough: an SDK connection, or a cached account still flagged as
            // linked.
            if (SdkProvider.getSdk().isConnected() || (null != linkedAccount && linkedAccount.isLinked)) {
                result = true;
            } else {
                result = false;
            }
        }

        return result;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    public MXAccount getUserInfo() {
        MXAccount accountInfo = null;

        // Null before initialization or when the SDK is not connected. Otherwise the result copies
        // linkedAccount and overlays the owner contact's first name, last name and 4x picture.
        if (!isInitialized()) {
            Log.e(logTag, "getUserInfo(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        BelrazoSdk belrazoSdk = SdkProvider.getSdk();
        if (belrazoSdk.isConnected()) {
            accountInfo = new MXAccount(linkedAccount);
            Contact userObject = MyProfileInteractorImpl.getInstance().getOwner();

            if (null != belrazoSdk) {
                accountInfo.firstName = userObject.getFirstName();
                accountInfo.lastName = userObject.getLastName();
                accountInfo.userAvatarPath = userObject.getPicture4x();
            }
        }
        return accountInfo;
    }

    public String getMyUserID() {
        String myID = null;
        // Null before initialization or while loginManager is absent; otherwise the manager
        // supplies the ID.
        if (!isInitialized()) {
            Log.e(logTag, "getMyUserID(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        if (null != loginManager) {
            myID = loginManager.getMyUserId();
        }
        return myID;
    }

    public String getMyToken() {
        String myToken = null;
        // Same null rules as getMyUserID, using the login manager's current token.
        if (!isInitialized()) {
            Log.e(logTag, "getMyToken(), MXAccountManager isn't initialized, please wait for and check the API:isInitialized.");
            return null;
        }

        if (null != loginManager) {
            myToken = loginManager.getCurrentToken();
        }
        return myToken;
    }

    /**
     * Posted once per link attempt. isTimeOut lets the login callbacks tell whether the listener
     * has already received false.
     */
    private static class TimeOutCallback implements Runnable {
        private MXAccountLinkListener linkListener;
        public boolean isTimeOut = false;

        public TimeOutCallback(MXAccountLinkListener listener) {
            linkListener = listener;
        }

        @Override
        public void run() {
            Log.e(MXAccountManager.logTag, "Timeout when setup user.");
            isTimeOut = true;
            if (null != linkListener) {
                linkListener.onLinkAccountDone(false);
            }
        }
    }

    /**
     * Builds one BizServerProviderImpl per factory on first request, using a second null check
     * under a class lock.
     */
    private class SDKBizServerFactory implements AppConfigProvider {

        private BizServerProviderImpl provider;

        @Override
        public AppConfig getProvider() {
            if(null == provider) {
                synchronized (BizServerProviderImpl.class) {
                    if(null == provider) {
                        provider = new BizServerProviderImpl();
                    }
                }
            }
            return provider;
        }

        /**
         * Each getter reads SDKConstant at call time, so its values match the endpoint and
         * cross-DC choices made in the MXAccountManager constructor.
         */
        private class BizServerProviderImpl implements AppConfig {

            @Override
            public String getDomainUrl() {
                return SDKConstant.BOARD_DOMAIN_URL;
            }

            @Override
            public String getWssUrl() {
                return SDKConstant.BOARD_DOMAIN_WSS;
            }

            @Override
            public String getUserAgent() {
                return "Belrazo SDK";
            }

            @Override
            public int getVersionCode() {
                return 171106;
            }

            @Override
            public boolean isCrossDCEnabled() {
                return SDKConstant.CROSSDC_ENABLED;
            }

            @Override
            public String getResourceServerCN() {
                return SDKConstant.RSC_SERVER_CN;
            }

            @Override
            public String getResourceServerUS() {
                return SDKConstant.RSC_SERVER_US;
            }

            @Override
            public String getDomainEmail() {
                return SDKConstant.BELRAZO_BINDER_EMAIL_DOMAIN;
            }
        }
    }

}
