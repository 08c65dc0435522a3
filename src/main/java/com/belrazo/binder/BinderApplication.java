/*
 * Application base that wires up the shared app delegate, branding, crash reporting and logging.
 * onCreate only defers to the superclass; the setup lives in initApp, which must be called
 * separately. initApp sets static scheme and ID values, registers factories and modules,
 * initializes the delegate, then installs crash reporting and an SLF4J-backed logger. The class is
 * abstract, so a subclass supplies the concrete application.
 */
package com.belrazo.binder;

import android.support.multidex.MultiDexApplication;

import com.belrazo.binder.model.service.AgentServiceImpl;
import com.belrazo.binder.ui.app.BinderAppDelegate;
import com.belrazo.binder.ui.branding.BrandingManager;
import com.belrazo.binder.ui.common.ForegroundMonitor;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.scheme.SchemeConfig;
import com.belrazo.binder.ui.scheme.SchemeHelper;
import com.belrazo.binder.ui.splash.SplashActivity;
import com.belrazo.binder.ui.util.CameraHelper;
import com.belrazo.module.CoreModule;
import com.belrazo.module.ExtensionModule;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;

import org.slf4j.LoggerFactory;

public abstract class BinderApplication extends MultiDexApplication {
    private static final String TAG = BinderApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();
    }

    protected void initApp() {
        Log.i(TAG, "init4App: begin");
        // Branding related constants.
        SchemeConfig.appScheme = "portalapp";
        CameraHelper.applicationId = "com.example.apps.portal";
        SchemeHelper.appScheme = "portalapp";
        AgentServiceImpl.instanceId = "https://portal.example/download/app.html";

        ForegroundMonitor.init(this);
        FeatureFlags.getInstance().setContext(this);
        // Registers SplashActivity under id 11 so Navigator lookups for that id resolve to it.
        Navigator.registerActivity(11, SplashActivity.class);
        BinderAppDelegate.getInstance().setApplication(this);
        // Creates the app data folder whose path is later handed to the crash reporter.
        BinderAppDelegate.getInstance().createAppDataFolder(this);
        // The server factory, config parser and modules are all registered before initialize
        // runs.
        BinderAppDelegate.getInstance().setBizServerFactory(new ServerConfigProvider());
        BinderAppDelegate.getInstance().setUiFactory(new AppInfoProvider());
        BinderAppDelegate.getInstance().addModule(new CoreModule());
        BinderAppDelegate.getInstance().addModule(new ExtensionModule());
        BinderAppDelegate.getInstance().initialize();
        BrandingManager.getInstance().loadLabels();
        // Runs after the delegate has created its data folder and been initialized. It passes that
        // folder's path, the same path CrashReportSender's one-argument constructor reads.
        CrashReporter.getInstance().init(this, BinderAppDelegate.getInstance().getAppDataFolderPath());

        // The Log calls earlier in this method run before this logger is set.
        initLogger();
        AppInitializer.getInstance().start();
        Log.i(TAG, "init4App: end");
    }
    /**
     * Routes the app's Log calls to SLF4J. Each call fetches the SLF4J logger named by the tag,
     * and v, d, i, w and e map to trace, debug, info, warn and error, passing any Throwable along.
     * The level is set to 400 after the logger is installed.
     */
    protected void initLogger() {
        Log.setLogger(new Logger() {

            @Override
            public void v(String tag, String msg) {
                LoggerFactory.getLogger(tag).trace(msg);
            }

            @Override
            public void v(String tag, String msg, Throwable tr) {
                LoggerFactory.getLogger(tag).trace(msg, tr);
            }

            @Override
            public void d(String tag, String msg) {
                LoggerFactory.getLogger(tag).debug(msg);
            }

            @Override
            public void d(String tag, String msg, Throwable tr) {
                LoggerFactory.getLogger(tag).debug(msg, tr);
            }

            @Override
            public void i(String tag, String msg) {
                LoggerFactory.getLogger(tag).info(msg);
            }

            @Override
            public void i(String tag, String msg, Throwable tr) {
                LoggerFactory.getLogger(tag).info(msg, tr);
            }

            @Override
            public void w(String tag, String msg) {
                LoggerFactory.getLogger(tag).warn(msg);
            }

            @Override
            public void w(String tag, String msg, Throwable tr) {
                LoggerFactory.getLogger(tag).warn(msg, tr);
            }

            @Override
            public void e(String tag, String msg) {
                LoggerFactory.getLogger(tag).error(msg);
            }

            @Override
            public void e(String tag, String msg, Throwable tr) {
                LoggerFactory.getLogger(tag).error(msg, tr);
            }
        });
        Log.setLogLevel(400);
    }
}
