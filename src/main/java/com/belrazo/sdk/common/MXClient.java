/*
 * Connects the host app to the SDK's server. initialize hands the application to the app delegate,
 * feature flags and foreground monitor and, outside a sub-process, registers activity lifecycle
 * tracking. Each link method then calls configureDomain, which gives the delegate a server factory
 * built from the domain and, outside a sub-process, initializes the delegate and internal SDK. The
 * token and org-ID variants then log in through a new login service and forward its result.
 */
package com.belrazo.sdk.common;

import android.app.Application;
import android.content.Context;

import com.belrazo.binder.SDKConstant;
import com.belrazo.binder.lifecycle.ActivityLifecycleTracker;
import com.belrazo.binder.model.SdkProvider;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.binder.model.service.LoginService;
import com.belrazo.binder.model.service.LoginServiceImpl;
import com.belrazo.binder.ui.app.AppConfig;
import com.belrazo.binder.ui.app.AppConfigProvider;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.util.UiUtils;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.util.Log;

public class MXClient {
    private static String logTag = MXClient.class.getSimpleName();

    BelrazoSdk getClient() {
        return SdkProvider.getSdk();
    }

    /**
     * Initializes the client.
     *
     * @param application the application instance
     */
    public void initialize(Application application) {
        // configureDomain takes no context parameter; it reads the app context back from this
        // delegate.
        BinderAppDelegate.getInstance().initialize(application);
        FeatureFlags.getInstance().setContext(application);

        ForegroundMonitor.init(application);

        // Not use lifecycle in remote service
        if (isRemoteService(application)) {
            Log.w(logTag, "MXClient, is remoteService");
            return;
        }

        // Reached only in the main process; a sub-process has returned above, so it never
        // registers the tracker.
        ActivityLifecycleTracker.getInstance().setApplication(application);
        ActivityLifecycleTracker.getInstance().register();
    }

    /**
     * @return true if connected to the server, false otherwise
     */
    public boolean isLinked() {
        return getClient().isConnected();
    }

    public String getVersion() {
        return "4.0.23";
    }

    public void linkWithAccessToken(String token, String baseDomain, final AsyncCallbacks.Callback<Void> apiCallback) {
        // The domain is configured before login so the factory is in place when the login service
        // runs. On success the caller always gets null, and on failure the code and message pass
        // through unchanged.
        configureDomain(baseDomain);

        newBizModel().loginWithAccessToken(token, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int code, String msg) {
                apiCallback.onError(code, msg);
            }
        });
    }


    public void linkWithUniqueID(final String userUniqueID, final String clientID, final String clientSecret, final String userOrgID, final String baseDomain, final AsyncCallbacks.Callback<Void> apiCallback) {
        configureDomain(baseDomain);

        // Same flow as token linking, but loginWithOrgId takes clientID, clientSecret, userOrgID,
        // userUniqueID, an order different from this method's parameters.
        newBizModel().loginWithOrgId(clientID, clientSecret, userOrgID, userUniqueID, new AsyncCallbacks.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                apiCallback.onCompleted(null);
            }

            @Override
            public void onError(int code, String msg) {
                apiCallback.onError(code, msg);
            }
        });
    }

    public void linkAsAnonymous(String baseDomain) {
        configureDomain(baseDomain);
    }

    private void configureDomain(String domain) {
        boolean isSandBox = isSandboxDomain(domain);
        AppConfigProvider provider = new SDKBizServerFactory(domain, isSandBox);

        Context context = BinderAppDelegate.getAppContext();
        // The data folder and factory are set even in a sub-process; only the initialization below
        // is limited to the main process.
        BinderAppDelegate.getInstance().createAppDataFolder(context);
        BinderAppDelegate.getInstance().setBizServerFactory(provider);

        // Not do following in remote service
        if (isRemoteService(context)) {
            return;
        }

        BinderAppDelegate.getInstance().initialize();
        BinderAppDelegate.getInstance().initInternalSdk();
    }

    boolean isRemoteService(Context context) {
        return UiUtils.isInSubProcess(context);
    }

    /**
     * equalsIgnoreCase ignores letter case and returns false for a null domain.
     */
    static boolean isSandboxDomain(final String domain) {
        return "sandbox.vendor.example".equalsIgnoreCase(domain);
    }

    LoginService newBizModel() {
        return new LoginServiceImpl();
    }

    /* Internal use */
    protected static class SDKBizServerFactory implements AppConfigProvider {

        private String domain;
        private boolean sandbox;
        /**
         * Made lazily by getProvider and then reused, so all callers of one factory share one
         * BizProvider reading this factory's domain.
         */
        private BizProvider provider;

        public SDKBizServerFactory(String domain, boolean isSandBox) {
            this.domain = domain;
            this.sandbox = isSandBox;
        }

        @Override
        public AppConfig getProvider() {
            if (provider == null) {
                // The second null check inside the lock stops two threads that both saw null from
                // each making a provider; the lock is the BizProvider class, shared by every
                // factory.
                synchronized (BizProvider.class) {
                    if (provider == null) {
                        provider = new BizProvider();
                    }
                }
            }

            return provider;
        }

        private class BizProvider implements AppConfig {

            @Override
            public String getDomainUrl() {
                return "https://" + domain;
            }

            @Override
            public String getWssUrl() {
                return "wss://" + domain + ":443";
            }

            @Override
            public String getUserAgent() {
                return "Vendor SDK";
            }

            @Override
            public int getVersionCode() {
                return 171106;
            }

            @Override
            public boolean isCrossDCEnabled() {
                return false;
            }

            @Override
            public String getResourceServerCN() {
                // A case-sensitive suffix test: a domain ending in partner.example gets the
                // partner resource host, and any other domain gets the vendor host.
                // getResourceServerUS uses the same test.
                return domain.endsWith("partner.example") ? "https://rscn.partner.example" :
                        "https://rscn.vendor.example";
            }

            @Override
            public String getResourceServerUS() {
                return domain.endsWith("partner.example") ? "https://rsc.partner.example" :
                        "https://rsc.vendor.example";
            }

            @Override
            public String getDomainEmail() {
                return SDKConstant.BELRAZO_BINDER_EMAIL_DOMAIN;
            }
        }
    }
}
