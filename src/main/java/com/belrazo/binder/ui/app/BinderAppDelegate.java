/*
 * Runs as a process-wide singleton that connects the Android application to the SDK and its UI
 * managers. initialize sets up fonts, the data folder, branding, meetings, audio, the native crash
 * logger, foreground tracking and proxy watching. initInternalSdk then builds an SdkConfig from
 * the AppConfigProvider and the current proxy, registers this object as the SDK's listener and
 * starts the SDK. After that, SDK callbacks drive the shared state: cache-state changes update the
 * stored last user id and per-user managers, connection changes count proxy failures and raise
 * dialogs, and proxy changes push new options into the SDK. The static helpers need the
 * Application set first and throw until it is, and initInternalSdk reads the data folder that
 * initialize creates.
 */
package com.belrazo.binder.ui.app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.binder.R;
import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.callback.MeetUiSettings;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.service.UserCapabilityManager;
import com.belrazo.binder.ui.audio.AudioRouter;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.call.uc.CallManager;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.contacts.ContactCache;
import com.belrazo.binder.ui.contacts2.Refreshable;
import com.belrazo.binder.ui.event.BusProvider;
import com.belrazo.binder.ui.event.TaggedRequest;
import com.belrazo.binder.ui.feature.FeatureFlags;
import com.belrazo.binder.ui.meet.MeetManager;
import com.belrazo.binder.ui.notification.IRemoteNotificationService;
import com.belrazo.binder.ui.notification.NotificationService;
import com.belrazo.binder.ui.util.BinderUiUtils;
import com.belrazo.binder.ui.util.MXProxyAuthorizationDialog;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.util.UsageLimits;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.ProxyConfig;
import com.belrazo.isdk.SdkConfig;
import com.belrazo.isdk.core.CoreCallback;
import com.belrazo.meetsdk.proxy.ProxyChangeListener;
import com.belrazo.meetsdk.session.MeetSessionManager;
import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXNativeCrashLogger;
import com.belrazo.sdk.chat.impl.ChatClientImpl;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.commons.io.FileUtils;
/**
 * Receives the SDK's status, result, property and cache-state callbacks, and proxy-change
 * callbacks from the system listener. All of them arrive on the single instance returned by
 * getInstance.
 */
public class BinderAppDelegate
        implements BelrazoSdk.StatusListener, BelrazoSdk.ResultListener, BelrazoSdk.PropertyListener,
        BelrazoSdk.CacheStateListener, ProxyChangeListener.ProxyChangeCallback {
    /**
     * Lazily created by getInstance. Every static helper that checks for it reads its application
     * field.
     */
    private static BinderAppDelegate instance;
    private static final String TAG = BinderAppDelegate.class.getSimpleName();
    /**
     * The activity that setTopActivity last set. onUserGroupStatesChanged uses it to decide
     * whether an org invitation can be shown at once or must be stashed.
     */
    private static Activity topActivity;
    private static boolean appInForeground;
    /**
     * onUserGroupStatesChanged stores the org id here, not a session value, when no activity is on
     * top to show the invitation.
     */
    private static String sessionId;
    private static String orgName;
    private static boolean fromSignUp = false;
    /**
     * Mirrors the "userId" key in the "last_user" preferences. It is set from the SDK user id on
     * any non-NONE cache state, cleared on NONE, and loaded at startup by readUserIdFromLocal.
     */
    private static String lastUserId;
    private String sessionToken;
    private AppConfigProvider bizServerFactory;
    private MainComponentProvider pushFactory;
    private StyleProvider appFactory;
    private CalendarConverterProvider serviceFactory;
    private VersionInfoProvider uiFactory;
    private CoreCallback configParser;
    private String appDataFolder;
    /**
     * Makes a second initialize call a no-op. setBizServerFactory clears it so that initialize can
     * run again.
     */
    private boolean initialized;
    /**
     * Set only at the end of a successful initInternalSdk. Before that, initInternalSdk is allowed
     * to run and applyProxySettings returns early.
     */
    private boolean sdkInitialized = false;
    private Application application;
    private File cacheDir;
    private Userboard currentBinder;
    private List<Uri> pendingUris;
    private final List<Object> modules = new java.util.ArrayList<>();
    private boolean forceUpgrading;

    private ProxyChangeListener proxyChangeListener;
    /**
     * Keeps the proxy password dialog from being stacked. It is set after the dialog is shown and
     * cleared by both submit and cancel.
     */
    private boolean proxyDialogShowing = false;
    /**
     * shouldRetry and retryCount count consecutive proxy-type disconnects in onStatusChanged. The
     * warning dialog appears once per run of failures, and CONNECTED, a non-proxy disconnect or a
     * proxy change resets the count.
     */
    private boolean shouldRetry = true;
    private int retryCount = 0;
    /**
     * A one-shot hook armed by applyProxySettings. The next CONNECTED status runs it and sets it
     * back to null.
     */
    private ProxyCallback proxyCallback = null;


    public static String getLastUserId() {
        return lastUserId;
    }

    /**
     * The first call creates the instance. The second null check, inside the class lock, keeps two
     * threads racing through the first check from each creating one.
     */
    public static BinderAppDelegate getInstance() {
        if (instance == null) {
            synchronized (BinderAppDelegate.class) {
                if (instance == null) {
                    instance = new BinderAppDelegate();
                }
            }
        }
        return instance;
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    /**
     * Needs setApplication to have been called first, and otherwise throws IllegalStateException.
     */
    public void initialize() {
        if (application == null) {
            throw new IllegalStateException("You must call setApplication() first!");
        }
        initialize(application);
    }

    /**
     * Each step runs in order because later steps depend on earlier ones. The data folder must
     * exist before the crash logger asks for its path, and the proxy config is refreshed before
     * the listener starts, so later comparisons have a baseline. A repeat call only logs a
     * warning, unless setBizServerFactory has reset the initialized flag.
     */
    public void initialize(Application application) {
        if (initialized) {
            Log.w(TAG, "application delegate is already initialized!");
            return;
        }
        Log.i(TAG, "initialize() begin");
        this.application = application;
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/ProximaNova-Reg.otf")
                .setFontAttrId(R.attr.fontPath).build());
        // A provider installed through setBizServerFactory before this call is kept. Otherwise the
        // default one is used.
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultAppConfigProvider();
        }
        // A folder that an earlier createAppDataFolder call already set is reused. Without a
        // folder, getAppDataFolderPath at the crash logger step would throw.
        if (appDataFolder == null) {
            createAppDataFolder(application);
        }
        cacheDir = this.application.getCacheDir();

        BrandingManager.getInstance().loadConfig();

        // A failure in meeting setup is only printed, so the rest of initialization still runs.
        try {
            MeetManager.initialize(application);
        } catch (Exception e) {
            e.printStackTrace();
        }

        AudioRouter.getInstance().startBluetooth();

        MXNativeCrashLogger.initializeLogger(getAppContext(), getAppDataFolderPath());
        // Going to the foreground tells the SDK to resume, and going to the background makes it
        // save its cache to disk. This way cached state survives the process being killed while it
        // is hidden.
        ForegroundMonitor.getInstance(application)
                .addListener(new ForegroundMonitor.ForegroundListener() {
                    @Override
                    public void onBecameForeground() {
                        Log.i(TAG, "onBecameForeground");
                        SdkProvider.getInstance().notifyEnterForeground();
                    }

                    @Override
                    public void onBecameBackground() {
                        Log.i(TAG, "onBecameBackground");
                        SdkProvider.getInstance().saveCacheToDisk();
                    }
                });


        // The URL is set and refresh is called before initInternalSdk reads getProxy. The proxy
        // found here is what the first SdkConfig is built with.
        com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().setUrl(SDKConstant.BOARD_DOMAIN_URL);
        com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().refresh();

        // The listener calls back into onProxyChanged on this object whenever the system proxy
        // changes.
        proxyChangeListener = ProxyChangeListener.create(this.application, this);
        proxyChangeListener.start();
        initialized = true;
        Log.i(TAG, "initialize() end");
    }

    public String getSessionToken() {
        return sessionToken;
    }

    /**
     * Runs the SDK setup at most once. It is skipped when no AppConfigProvider is set, or when
     * sdkInitialized is already true. The listeners are registered before init so that callbacks
     * raised during or right after init reach this object.
     */
    public void initInternalSdk() {

        Log.i(TAG, "initInternalSDK: begin");

        Log.i(TAG, "initInternalSDK: mBizServerFactory={}, mISDKInitialized={}, mAppFolder={}",
                bizServerFactory, sdkInitialized, appDataFolder);

        if (bizServerFactory != null && !sdkInitialized) {
            SdkProvider.getInstance().addPropertyListener(this);
            SdkProvider.getInstance().addResultListener(this);
            SdkProvider.getInstance().addStatusListener(this);
            SdkProvider.getInstance().addCacheStateListener(this);
            SdkProvider.getInstance().setResponseParser(configParser);

            SdkConfig config = new SdkConfig();
            // User Agent
            config.appName = buildUserAgent();
            // This is null unless initialize or createAppDataFolder ran first.
            config.cachePath = appDataFolder;

            AppConfig provider = bizServerFactory.getProvider();
            config.domainUrl = provider.getDomainUrl();
            config.domainWss = provider.getWssUrl();
            config.crossDcEnabled = provider.isCrossDCEnabled();
            config.domainResourceUrlCn = provider.getResourceServerCN();
            config.domainResourceUrlUs = provider.getResourceServerUS();
            config.domainEmail = provider.getDomainEmail();

            config.longConnectionPushOff = true;

            config.nativeLibraryDir = application.getApplicationInfo().nativeLibraryDir;

            // Proxy settings are copied only when a proxy host string is present. With no proxy,
            // or an empty host, hasProxy is left at its default and the SDK connects directly.
            if (com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy() != null
                    && !TextUtils.isEmpty(com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy().proxy)) {
                MXNetworkProxy proxy = com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy();
                config.hasProxy = true;
                config.proxyConfig = new com.belrazo.isdk.ProxyConfig();
                config.proxyConfig.authentication = proxy.authorization;
                config.proxyConfig.httpEnabled = proxy.httpEnabled;
                config.proxyConfig.httpsEnabled = proxy.httpsEnabled;
                config.proxyConfig.socks5Enabled = proxy.socket5Enabled;
                config.proxyConfig.username = proxy.name;
                config.proxyConfig.password = proxy.pass;
                config.proxyConfig.proxy = proxy.proxy;
                config.proxyConfig.port = proxy.port;
            }


            SdkProvider.getInstance().init(config);
            SdkProvider.getInstance().setLogLevel(BelrazoSdk.LogLevel.DEBUG);

            // This comes after init because the crash upload calls the SDK's uploadCrashReport and
            // its user tmp folder. It returns at once unless Wi-Fi is connected.
            uploadCrashLogs();

            BrandingManager.getInstance().initSettings();
            // The flag is set last, so a throw in any step above leaves the SDK open to another
            // initInternalSdk attempt.
            sdkInitialized = true;
        }

        Log.i(TAG, "initInternalSDK: end");

    }

    @Override
    public void onCacheStateChanged(BelrazoSdk.SyncState userState, int detailCode) {
        Log.i(TAG, "onUserStateChanged(), userState={}", userState);
        if (userState != null) {
            if (userState == BelrazoSdk.SyncState.NONE) {
                lastUserId = null;
                com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().clearCredentials();
                postOfflineEvent();
                BrandingManager.getInstance().invalidate();
                FeatureFlags.getInstance().refreshSettings();
                CallManager.getInstance().unregisterCallListener();
                ContactCache.getInstance().clear();
                MeetSessionManager.getInstance().clearGhostSessions();
                // The push factory is optional. Without one, or without a refreshable component,
                // there is nothing to hide.
                MainComponentProvider factory = getPushFactory();
                if (factory != null) {
                    Refreshable refrsh = factory.getRefreshable();
                    if (refrsh != null) {
                        refrsh.onHide();
                    }
                }
            } else {
                Log.e("onUserStateChanged", "User State changes:" + userState);
                if (userState == BelrazoSdk.SyncState.ONLINE) {
                    // Get user capability
                    UserCapabilityManager.getInstance().fetchUserCap2(null);
                }
                // This is read again on every non-NONE state, so a change of user is picked up and
                // persisted just below.
                lastUserId = SdkProvider.getInstance().getUserId();
                CallManager.getInstance().registerCallListener();
                if (userState == BelrazoSdk.SyncState.ONLINE) {
                    MeetSessionManager.getInstance().checkGhostMeets();
                    MainComponentProvider factory = getPushFactory();
                    if (factory != null) {
                        Refreshable refrsh = factory.getRefreshable();
                        if (refrsh != null) {
                            refrsh.onShow();
                        }
                    }
                }
            }
            // On NONE, lastUserId is null here, so writeUserIdToLocal clears the whole "last_user"
            // preferences file instead of writing a key.
            writeUserIdToLocal(application, lastUserId);
        }

        // Only NONE and ONLINE re-evaluate the upgrade flag and ask listeners to check for
        // updates. Other states leave forceUpgrading unchanged.
        if (userState == BelrazoSdk.SyncState.NONE || userState == BelrazoSdk.SyncState.ONLINE) {
            Log.i(TAG, "onUserStateChanged: detailCode={}", detailCode);

            // The flag tracks only the most recent NONE or ONLINE event. For example, ONLINE with
            // detail code 10 sets it to true, and a later NONE with code 0 sets it back to false.
            forceUpgrading = (detailCode == 10);

            // LocalBroadcastManager delivers this intent only to receivers registered inside this
            // process.
            Intent intent = new Intent("com.belrazo.action.ACTION_CHECK_UPDATE");
            LocalBroadcastManager.getInstance(application).sendBroadcast(intent);

            Log.i(TAG, "onUserStateChanged: mIsForceUpgrading={}", forceUpgrading);
        }
    }

    public boolean isForceUpgrading() {
        return forceUpgrading;
    }

    /**
     * Posts a tagged request with a fixed tag on the shared event bus, for the subscribers that
     * react to the user going offline.
     */
    public void postOfflineEvent() {
        BusProvider.getBus().post(new TaggedRequest(170));
    }

    /**
     * commit writes synchronously, so the value is on disk before this method returns. A null or
     * empty id wipes every key in "last_user", not just "userId".
     */
    public static void writeUserIdToLocal(Context context, String userId) {
        if (context == null) {
            Log.w(TAG, "writeUserIdToLocal(), no context!");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        if (!StringUtils.isEmpty(userId)) {
            editor.putString("userId", userId);
            editor.commit();
        } else {
            // If userId is empty, clear out all shared preferences.
            editor.clear();
            editor.commit();
        }
    }

    /**
     * Loads the static lastUserId. It becomes null when the key is absent, for example after
     * writeUserIdToLocal was given an empty id.
     */
    public static void readUserIdFromLocal(Context context) {
        if (context == null) {
            Log.w(TAG, "readUserIdFromLocal(), no context!");
            return;
        }

        SharedPreferences pref = context.getSharedPreferences("last_user", Context.MODE_PRIVATE);
        if (pref != null) {
            lastUserId = pref.getString("userId", null);
            Log.i(TAG, "readUserIdFromLocal(), lastUserId={}", lastUserId);
        }
    }

    @Override
    public void onUserGroupStatesChanged(String orgId, String orgName) {
        if (!TextUtils.isEmpty(orgId) && !TextUtils.isEmpty(orgName)) {
            Activity topActivity = BinderAppDelegate.getTopActivity();
            if (topActivity != null) {
                BinderUiUtils.handleOrgInvitation(topActivity, orgId, orgName);
            } else {
                BinderAppDelegate.setAppInForeground(true);
                BinderAppDelegate.setSessionId(orgId);
                BinderAppDelegate.setOrgName(orgName);
            }
        } else {
            Log.e(TAG, "onUserGroupStatesChanged(), orgId or orgName is empty");
        }
    }

    @Override
    public void onStatusChanged(BelrazoSdk.ConnectionState state, BelrazoSdk.ProxyError errorReason, BelrazoSdk.ErrorType errorType) {
        if (state == BelrazoSdk.ConnectionState.CONNECTED) {
            if (proxyCallback != null) {
                proxyCallback.onProxyChanged();
                proxyCallback = null;
            }
            shouldRetry = true;
            retryCount = 0;
        } else if (state == BelrazoSdk.ConnectionState.DISCONNECTED) {
            Log.e(TAG, "connection disconnected and errorType:errorReason="+errorType+":" + errorReason);
            if (errorType == BelrazoSdk.ErrorType.ERROR_TYPE_PROXY) {
                if (errorReason == BelrazoSdk.ProxyError.PROXY_PASSWD) {
                    showProxyAuthorizationDialog();
                } else {
                    if (shouldRetry && retryCount == 5) {
                        showProxyWarningDialog();
                        retryCount = 0;
                        shouldRetry = false;
                    }
                    retryCount++;
                }
            } else {
                // A disconnect that is not proxy-related breaks the run of proxy failures, so
                // counting starts over.
                retryCount = 0;
                shouldRetry = true;
            }
        }
    }

    /**
     * Shown only while the application is in the foreground, as reported by ForegroundMonitor. In
     * the background the warning is skipped, and onStatusChanged still turns shouldRetry off.
     */
    private void showProxyWarningDialog() {
        if (application != null && ForegroundMonitor.get(application).isForeground()) {
            MXProxyAuthorizationDialog.show(BinderAppDelegate.getAppContext(),
                    BinderAppDelegate.getBrandedString(R.string.proxy_connection_warning),
                    R.string.OK,
                    new MXProxyAuthorizationDialog.OnOkListener() {
                        @Override
                        public void onOk() {

                        }
                    });
        }
    }

    /**
     * Rebuilds an SDK proxy option from the current ProxyConfig and passes it to setOption, or
     * passes null when no proxy host is set. It then arms proxyCallback, so the next CONNECTED
     * status posts the proxy retry event.
     */
    private void applyProxySettings() {
        // Before initInternalSdk has run there is nothing to update. Whatever ProxyConfig
        // holds at that point is read into SdkConfig during init.
        if (!sdkInitialized) {
            return;
        }
        if (com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy() != null
                && !TextUtils.isEmpty(com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy().proxy)) {
            MXNetworkProxy proxy = com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy();

            com.belrazo.isdk.ProxyConfig proxyConfig = new com.belrazo.isdk.ProxyConfig();
            proxyConfig.proxy = proxy.proxy;
            proxyConfig.port = proxy.port;
            proxyConfig.username = proxy.name;
            proxyConfig.password = proxy.pass;
            proxyConfig.httpEnabled = proxy.httpEnabled;
            proxyConfig.httpsEnabled = proxy.httpsEnabled;
            proxyConfig.socks5Enabled = proxy.socket5Enabled;
            proxyConfig.authentication = proxy.authorization;
            SdkProvider.getInstance().setOption(proxyConfig);

        } else {
            // The cast selects the ProxyConfig overload of setOption for the null argument.
            SdkProvider.getInstance().setOption((com.belrazo.isdk.ProxyConfig) null);
        }

        proxyCallback = new ProxyCallback() {
            @Override
            public void onProxyChanged() {
                postProxyRetryEvent();
            }
        };
    }

    /**
     * Builds the username and password form, labels it with the proxy host and port, and shows it
     * through MXProxyAuthorizationDialog. Submitting stores the credentials and re-applies the
     * proxy. Cancelling only hides the keyboard. The dialog does not open when no proxy host is
     * configured.
     */
    public void showProxyAuthorizationDialog() {
        if (proxyDialogShowing) {
            Log.i(TAG, "showAuthorizationDialog, The pass dialog is already showing up!");
            return;
        }

        if (com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy() != null && !TextUtils
                .isEmpty(com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy().proxy)) {
            LayoutInflater inflater = LayoutInflater.from(BinderAppDelegate.getAppContext());
            View view = inflater.inflate(R.layout.fragment_userpass, null);
            final EditText edtPassword = (EditText) view.findViewById(R.id.edt_password);
            final EditText userName = (EditText) view.findViewById(R.id.edt_user_name);
            final TextView comments = (TextView) view.findViewById(R.id.tv_comment);
            comments.setText(com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy().proxy + ":" + com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy().port);
            // The password variation combined with the text class masks what the user types.
            edtPassword.setInputType(
                    InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            com.belrazo.binder.ui.util.MXProxyAuthorizationDialog.show(getAppContext(),
                    BinderAppDelegate.getBrandedString(R.string.proxy_authorization), view,
                    R.string.Done,
                    new MXProxyAuthorizationDialog.AuthorizationListener() {
                        @Override
                        public void onSubmit() {
                            UiUtils2.hideSoftKeyboard(getAppContext(), edtPassword);
                            String pass = edtPassword.getText().toString();
                            String user = userName.getText().toString();
                            BinderAppDelegate.this.submitProxyCredentials(user, pass);
                            proxyDialogShowing = false;
                        }

                        @Override
                        public void onCancel() {
                            UiUtils2.hideSoftKeyboard(getAppContext(), edtPassword);
                            proxyDialogShowing = false;
                        }
                    });
            // This is set after show returns, and both listener paths clear it, so a later
            // PROXY_PASSWD disconnect can open the dialog again.
            proxyDialogShowing = true;
        } else {
            Log.e(TAG, "Proxy needs authorization but proxy info is null!");
        }
    }

    @Override
    public void onProxyChanged() {
        MXNetworkProxy preProxySetting= com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy();
        com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().refresh();
        MXNetworkProxy currentProxySetting= com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy();

        boolean proxyChanged;
        if (preProxySetting == null) {
            proxyChanged = currentProxySetting != null;
        } else {
            proxyChanged =  currentProxySetting == null ?
                    true :
                    !TextUtils.equals(preProxySetting.proxy + preProxySetting.port,
                            currentProxySetting.proxy + currentProxySetting.port);
        }

        // A real change pushes the new settings to the SDK and clears the failure count, so the
        // warning dialog can appear again for the new proxy.
        if (proxyChanged) {
            applyProxySettings();
            shouldRetry = true;
            retryCount = 0;
        }
    }

    /**
     * Posts a tagged request with a fixed tag. It runs only through proxyCallback, on the first
     * CONNECTED status after new proxy settings were applied.
     */
    private void postProxyRetryEvent() {
        BusProvider.getBus().post(new TaggedRequest(167));
    }

    /**
     * Stores the credentials in the shared ProxyConfig, then re-applies it so the SDK gets the new
     * username and password. Nothing happens when no proxy host is configured.
     */
    private void submitProxyCredentials(String userName, String userPass) {
        if (com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy() != null && !TextUtils
                .isEmpty(com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().getProxy().proxy)) {
            com.belrazo.meetsdk.proxy.ProxyConfig.getInstance().setCredentials(userName, userPass);
            applyProxySettings();
        }
    }

    @Override
    public void onResult(Bundle data) {

    }

    @Override
    public void onError(int detailCode, String reason) {
        if (MeetUiSettings.getUserActionExceededCallback() != null) {
            if (detailCode == 160) {
                MeetUiSettings.getUserActionExceededCallback().onFileSizeExceeded(reason, UsageLimits.getClientMaxBodySize());
            } else if (detailCode == 170){
                MeetUiSettings.getUserActionExceededCallback().onStorageExceeded();

                ChatClientImpl instance = ChatClientImpl.getInstance();
                if (instance != null && instance.getChatEventListener() != null) {
                    instance.getChatEventListener().onUserStorageExceeded(instance);
                }
            }
        }
    }

    /**
     * Falls back to the default provider on first use, the same way initialize does.
     */
    public AppConfigProvider getBizServerFactory() {
        if (bizServerFactory == null) {
            bizServerFactory = new DefaultAppConfigProvider();
        }
        return bizServerFactory;
    }

    /**
     * Clearing initialized lets a following initialize call run again with this provider.
     * sdkInitialized is not touched, so initInternalSdk still skips once it has completed.
     */
    public void setBizServerFactory(AppConfigProvider bizServerFactory) {
        this.bizServerFactory = bizServerFactory;
        this.initialized = false;
    }

    public MainComponentProvider getPushFactory() {
        return pushFactory;
    }

    public void setPushFactory(MainComponentProvider pushFactory) {
        this.pushFactory = pushFactory;
    }

    public StyleProvider getAppFactory() {
        return appFactory;
    }

    public void setAppFactory(StyleProvider appFactory) {
        this.appFactory = appFactory;
    }

    public CalendarConverterProvider getServiceFactory() {
        return serviceFactory;
    }

    public void setServiceFactory(CalendarConverterProvider serviceFactory) {
        this.serviceFactory = serviceFactory;
    }

    public void setConfigParser(CoreCallback configParser) {
        this.configParser = configParser;
    }

    /**
     * Creates the default version info provider on first use. uploadCrashLogs relies on this to
     * get a version name.
     */
    public VersionInfoProvider getUiFactory() {
        if (uiFactory == null) {
            uiFactory = new DefaultVersionInfoProvider();
        }
        return uiFactory;
    }

    public void setUiFactory(VersionInfoProvider uiFactory) {
        this.uiFactory = uiFactory;
    }

    /**
     * Reads the field through the static instance.
     */
    public Application getApplication() {
        return instance.application;
    }

    /**
     * Appends the SSO login path and the custom-scheme target to the provider's domain URL.
     * Returns null, after logging, when the result is not a valid URL. Needs bizServerFactory to
     * be set, which initialize ensures.
     */
    public URL getSsoLoginUrl() {
        URL url = null;
        try {
            url = new URL(bizServerFactory.getProvider().getDomainUrl()
                    + "/ssologin?type=android&target=belrazo-sso-login://");
        } catch (MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * Uses the same domain URL as the SSO link, with the simple reset-password view. It is null
     * when the URL is malformed.
     */
    public URL getResetPasswordUrl() {
        URL url = null;
        try {
            url = new URL(
                    bizServerFactory.getProvider().getDomainUrl() + "/resetpassword?view_model=simple");
        } catch (MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * Reads the URL from a string resource after branding wording is applied, so branding can
     * change it. It is null when the text is not a valid URL.
     */
    public URL getTermsOfServiceUrl() {
        URL url = null;
        try {
            url = new URL(BinderAppDelegate.getBrandedString(R.string.terms_of_service_url));
        } catch (MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return url;
    }

    public URL getPrivacyPolicyUrl() {
        URL url = null;
        try {
            url = new URL(BinderAppDelegate.getBrandedString(R.string.privacy_policy_url));
        } catch (MalformedURLException ex) {
            Log.e(TAG, ex.getMessage(), ex);
        }
        return url;
    }

    /**
     * Returns null rather than creating the default provider when none is set yet.
     */
    public String getDomainUrl() {
        String urlStr = null;
        if (bizServerFactory != null) {
            urlStr = bizServerFactory.getProvider().getDomainUrl();
        }
        return urlStr;
    }

    /**
     * This helper and the other static ones check only that an Application has been stored.
     * setApplication alone is enough, and initialize does not need to have run.
     */
    public static String getAppName() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getApplicationInfo()
                .loadLabel(instance.application.getPackageManager()).toString();
    }

    public static String getLanguage() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getResources().getConfiguration().locale.getLanguage();
    }

    public static String getPackageName() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getPackageName();
    }

    public static String getString(int resID) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getString(resID);
    }

    /**
     * Passes the resource text through BrandingManager.applyWording, so branded terms replace
     * default wording. getString returns the raw resource text.
     */
    public static String getBrandedString(int resID) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return BrandingManager.getInstance()
                .applyWording(instance.application.getString(resID));
    }

    /**
     * The format arguments are filled in first, and the wording replacement runs on the finished
     * string.
     */
    public static String getFormattedString(int resID, Object... formatArgs) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return BrandingManager.getInstance()
                .applyWording(instance.application.getString(resID, formatArgs));
    }

    /**
     * Plural strings are returned without branding wording applied.
     */
    public static String getQuantityString(int resID, int quantity, Object... formatArgs) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getResources().getQuantityString(resID, quantity, formatArgs);
    }

    public static Drawable getDrawable(int resID) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getResources().getDrawable(resID);
    }

    public static int getColor(int color) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getResources().getColor(color);
    }

    public static int getDimensionPixelSize(int resID) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getResources().getDimensionPixelSize(resID);
    }

    public static int getInteger(int resID) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getResources().getInteger(resID);
    }

    public static SharedPreferences getSharedPreferences(String name, int mode) {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getSharedPreferences(name, mode);
    }

    public static LayoutInflater getLayoutInflater() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return (LayoutInflater) instance.application.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Joins the fields with "/" in the form userAgent/fixed version/versionCode/model/release. For
     * example, "App", 123, "Pixel 3" and "10" give "App/4.0.23/123/Pixel 3/10". With no provider,
     * the first and third fields stay empty, giving "/4.0.23//Pixel 3/10".
     */
    private String buildUserAgent() {
        StringBuffer info = new StringBuffer();
        if (bizServerFactory != null) {
            info.append(bizServerFactory.getProvider().getUserAgent());
        }
        info.append("/").append("4.0.23");
        info.append("/");
        if (bizServerFactory != null) {
            info.append(bizServerFactory.getProvider().getVersionCode());
        }
        info.append("/").append(Build.MODEL);
        info.append("/").append(Build.VERSION.RELEASE);
        return info.toString();
    }

    /**
     * Prefers app-specific external storage and falls back to internal files when
     * getExternalFilesDir returns null. In both cases the folder is "binder.data", created if
     * absent, and its absolute path becomes appDataFolder.
     */
    public void createAppDataFolder(Context context) {
        File root = null;
        if (context.getExternalFilesDir(null) == null) {
            root = new File(context.getFilesDir(), "binder.data");

        } else {
            root = new File(context.getExternalFilesDir(null), "binder.data");
        }
        if (!root.exists()) {
            root.mkdirs();
        }
        appDataFolder = root.getAbsolutePath();
    }

    public static Context getAppContext() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application;
    }

    public static boolean isInitialized() {
        return instance != null && instance.initialized;
    }

    /**
     * Throws when no data folder exists yet, so callers such as the crash logger fail early
     * instead of writing to a null path.
     */
    public String getAppDataFolderPath() {
        if (appDataFolder == null) {
            throw new IllegalStateException("Please call createAppDataFolder() first!");
        }
        return appDataFolder;
    }

    /**
     * Uses the SDK's per-user tmp folder, or the app cache directory when that is empty, and
     * creates a "pictures" subfolder in it. Returns null when the base folder does not exist, or
     * when cacheDir is still unset because initialize has not run.
     */
    public static String getPicturesFolder() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        String user_tmp_folder = BinderAppDelegate.getUserTmpFolder();
        File app_folder;
        if (TextUtils.isEmpty(user_tmp_folder)) {
            app_folder = instance.cacheDir;
        } else {
            app_folder = new File(user_tmp_folder);
        }
        if (app_folder != null && app_folder.exists()) {
            File pics_folder = new File(app_folder, "pictures");
            if (!pics_folder.exists()) {
                pics_folder.mkdirs();
            }
            return pics_folder.getAbsolutePath();
        }

        return null;
    }

    /**
     * Delegates to the SDK, so the path follows the signed-in user.
     */
    public static String getUserTmpFolder() {
        return SdkProvider.getInstance().getUserTmpFolder();
    }

    public Userboard getCurrentBinder() {
        return currentBinder;
    }

    public void setCurrentBinder(Userboard binder) {
        currentBinder = binder;
    }

    /**
     * Binds to the notification service and also starts it. Binding with BIND_AUTO_CREATE creates
     * it, and startService keeps it running apart from the binding. Once connected, a new Binder
     * is registered as the client. The intent-service and domain extras are added only when
     * non-empty.
     */
    public static void startRemoteService(Context context, String intentService,
            String bashDomain) {
        if (context == null) {
            Log.e(TAG, "startRemoteService(), please call initialize() first!");
            return;
        }
        Log.d(TAG, "startRemoteService()");

        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Log.d(TAG, "onServiceConnected(), component name: {}", name);
                IRemoteNotificationService remoteServiceInterface =
                        IRemoteNotificationService.Stub.asInterface(service);
                if (remoteServiceInterface != null) {
                    try {
                        remoteServiceInterface.registerClient(new Binder());
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Log.d(TAG, "onServiceDisconnected(), component name: {}", name);
            }
        };

        Intent intent = new Intent(context, NotificationService.class);
        intent.setAction("belrazo.intent.action.START_NOTIFICATION");
        if (!TextUtils.isEmpty(intentService)) {
            intent.putExtra("belrazo.push.intentservice", intentService);
        }
        if (!TextUtils.isEmpty(bashDomain)) {
            intent.putExtra("belrazo.push.bash_domain", bashDomain);
        }

        context.bindService(intent, serviceConn, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    /**
     * Starts the notification service without a domain extra.
     */
    public static void startRemoteServiceForClass(Context context, String classname) {
        startRemoteService(context, classname, null);
    }

    /**
     * Runs only on a connected Wi-Fi network. A thread-pool AsyncTask scans the data folder for
     * native ".dmp" files and "lastcrash.exception" files. Each one is renamed into the user tmp
     * folder and uploaded through the SDK.
     */
    private void uploadCrashLogs() {
        ConnectivityManager connManager =
                (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi == null || !wifi.isConnected()) {
            return;
        }
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                File root = new File(getAppDataFolderPath());
                File[] subFiles = root.listFiles();
                if (subFiles != null) {
                    File logZipFile = new File(root, "lastlogs.zip");
                    for (File reportFile : subFiles) {
                        boolean isNativeCrash = false;
                        boolean isJavaCrash = false;
                        String name = reportFile.getName();
                        // A name containing ".dmp" marks a native crash file.
                        if (name.indexOf(".dmp") != -1) {
                            isNativeCrash = true;
                        }
                        // A name containing "lastcrash.exception" marks a java exception file.
                        if (name.indexOf("lastcrash.exception") != -1) {
                            isJavaCrash = true;
                        }

                        if (!isNativeCrash && !isJavaCrash) {
                            continue;
                        }

                        // The name is built as android.xeshare.version, then "-native" plus
                        // URL-safe Base64 of "release/model" for native crashes, or "-dev" for
                        // Java crashes in debug builds, then ".crash." and the timestamp. For
                        // example, a Java crash at version 5.1 in a release build becomes
                        // "android.xeshare.5.1.crash.<timestamp>.exception".
                        StringBuffer fileName = new StringBuffer();
                        fileName.append("android.xeshare.");
                        String versionName = getUiFactory().getVersionInfo().getVersionName();
                        if (StringUtils.isEmpty(versionName)) {
                            versionName = "4.0.23";
                        }
                        fileName.append(versionName);

                        if (isNativeCrash) {
                            fileName.append("-native");
                            String originalDeviceInfo = String
                                    .format("%s/%s", Build.VERSION.RELEASE, Build.MODEL);
                            Log.i(TAG, "originalDeviceInfo={}", originalDeviceInfo);
                            try {
                                // NO_WRAP, NO_PADDING and URL_SAFE keep the encoded text free of
                                // newlines, "=" padding, "+" and "/", so it can be used in a file
                                // name.
                                byte[] encodedBytes = Base64
                                        .encode(originalDeviceInfo.getBytes("utf-8"),
                                                Base64.NO_WRAP | Base64.NO_PADDING
                                                        | Base64.URL_SAFE);
                                String encodedDeviceInfo = new String(encodedBytes, "utf-8");
                                Log.i(TAG, "encodedDeviceInfo={}", encodedDeviceInfo);
                                if (encodedDeviceInfo != null) {
                                    fileName.append(".").append(encodedDeviceInfo);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        } else if (com.belrazo.binder.BuildFlags.DEBUG) {
                            fileName.append("-dev");
                        }

                        fileName.append(".crash.");
                        fileName.append(getCurrentTimestamp());

                        // Any existing file with the target name is deleted first, because Commons
                        // IO moveFile fails when the destination already exists.
                        File tmpStackTraces = new File(getUserTmpFolder(),
                                String.format("%s.exception", fileName));
                        if (tmpStackTraces.exists()) {
                            tmpStackTraces.delete();
                        }
                        File tmpLogs = new File(getUserTmpFolder(),
                                String.format("%s.zip", fileName));
                        if (tmpLogs.exists()) {
                            tmpLogs.delete();
                        }
                        Log.v(TAG, "uploadCrashLogs(), stack trace file: {}",
                                tmpStackTraces.getAbsolutePath());
                        Log.v(TAG, "uploadCrashLogs(), log file: {}", tmpLogs.getAbsolutePath());
                        try {
                            // The report is moved, not copied, so it is not found and uploaded
                            // again on the next start.
                            FileUtils.moveFile(reportFile, tmpStackTraces);
                            SdkProvider.getInstance().uploadCrashReport(tmpStackTraces.getAbsolutePath());

                            // The shared log archive goes with the first crash file processed. It
                            // is moved away then, so later crash files in the same scan find no
                            // zip.
                            if (logZipFile.exists()) {
                                Log.v(TAG, "upload all logs");
                                FileUtils.moveFile(logZipFile, tmpLogs);
                                SdkProvider.getInstance().uploadCrashReport(tmpLogs.getAbsolutePath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                return null;
            }
        };
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The timestamp is to the second, with dots in place of colons so it can be part of a file
     * name.
     */
    private static String getCurrentTimestamp() {
        return DateFormatUtils.format(new Date(), "MM-dd-yyyy.HH.mm.ss");
    }

    /**
     * Reads and writes of topActivity are synchronized on the class. The other static flags below
     * are plain fields.
     */
    public static synchronized Activity getTopActivity() {
        return topActivity;
    }

    public static synchronized void setTopActivity(Activity topActivity) {
        BinderAppDelegate.topActivity = topActivity;
    }

    public static boolean isAppInForeground() {
        return appInForeground;
    }

    public static void setAppInForeground(boolean appInForeground) {
        BinderAppDelegate.appInForeground = appInForeground;
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void setSessionId(String sessionId) {
        BinderAppDelegate.sessionId = sessionId;
    }

    public static String getOrgName() {
        return orgName;
    }

    public static void setOrgName(String orgName) {
        BinderAppDelegate.orgName = orgName;
    }

    public static boolean isFromSignUp() {
        return fromSignUp;
    }

    public static void setFromSignUp(boolean fromSignUp) {
        BinderAppDelegate.fromSignUp = fromSignUp;
    }

    public static ContentResolver getContentResolver() {
        if (instance == null || instance.application == null) {
            throw new RuntimeException("Please call initialize() first!");
        }
        return instance.application.getContentResolver();
    }

    /**
     * Registers a part of the app (CoreModule, ExtensionModule) before initialize runs.
     */
    public void addModule(Object module) {
        modules.add(module);
    }

    public List<Uri> getPendingUris() {
        return pendingUris;
    }

    public void setPendingUris(List<Uri> pendingUris) {
        this.pendingUris = pendingUris;
    }

    /**
     * Checks only that the singleton exists, not the application, and then asks the SDK whether it
     * is connected.
     */
    public static boolean isSessionActive() {
        if (instance == null) {
            throw new RuntimeException("Please call initialize() first!");
        }

        return SdkProvider.getInstance().isConnected();
    }

    /**
     * Unlike writeUserIdToLocal, apply saves to disk in the background. A read made right away
     * still sees the value through the in-memory preferences.
     */
    public void writeOrgBrandingToLocal(String key, String value) {
        if (application == null) {
            Log.w(TAG, "writeOrgBrandingToLocal(), mApplication is null!");
            return;
        }

        Log.i(TAG, "writeOrgBrandingToLocal() called with: key = {}, value = {}", key, value);

        SharedPreferences pref = application.getSharedPreferences("org_branding", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns null when the application is unset or the key was never written.
     */
    public String readOrgBrandingFromLocal(String key) {
        String value = null;
        if (application == null) {
            Log.w(TAG, "readOrgBrandingToLocal(), mApplication is null!");
            return null;
        }

        Log.i(TAG, "readOrgBrandingFromLocal() called with: key = {}", key);

        SharedPreferences pref = application.getSharedPreferences("org_branding", Context.MODE_PRIVATE);
        if (pref != null) {
            value = pref.getString(key, null);
            Log.i(TAG, "readOrgBrandingFromLocal({}) = {}", key, value);
        }
        return value;
    }


    /**
     * The one-shot hook that applyProxySettings arms and onStatusChanged fires on the next
     * CONNECTED.
     */
    private interface ProxyCallback {
        void onProxyChanged();
    }
}
