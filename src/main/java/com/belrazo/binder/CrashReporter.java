/*
 * Sets up ACRA crash reporting once at startup. init builds a silent configuration limited to
 * version, device and stack-trace fields plus custom data. It registers LogSenderFactory so
 * reports go to CrashReportSender, and adds CPU and product-flavor custom data.
 */
package com.belrazo.binder;

import android.app.Application;
import android.os.Build;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.config.ACRAConfiguration;
import org.acra.config.ACRAConfigurationException;
import org.acra.config.ConfigurationBuilder;

public class CrashReporter {

    private static CrashReporter instance;

    /**
     * Lazily creates the single instance, checking null again inside the class lock so two racing
     * callers build only one.
     */
    public static CrashReporter getInstance() {

        if (instance == null) {
            synchronized (CrashReporter.class) {
                if (instance == null) {
                    instance = new CrashReporter();
                }
            }
        }
        return instance;
    }

    public void init(Application application, String productRoot) {
        try {
            // If build throws ACRAConfigurationException, the catch only prints it, so ACRA.init
            // and the custom data below are skipped.
            ACRAConfiguration config = new ConfigurationBuilder(application)
                    .setCustomReportContent(ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION, ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE)
                    .setReportingInteractionMode(ReportingInteractionMode.SILENT)
                    .setReportSenderFactoryClasses(LogSenderFactory.class)
                    .build();

            ACRA.init(application, config);
            ACRA.getErrorReporter().putCustomData("CPU", Build.CPU_ABI2);

            putCustomData("PRODUCT_FLAVOR", "whitelabel");
        } catch (ACRAConfigurationException e) {
            e.printStackTrace();
        }
    }


    private void putCustomData(String key, String value) {
        ACRA.getErrorReporter().putCustomData(key, value);
    }
}
