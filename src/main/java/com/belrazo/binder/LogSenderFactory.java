/*
 * ACRA uses this factory, named in CrashReporter.init, to build a CrashReportSender that writes
 * under the app data folder.
 */
package com.belrazo.binder;

import android.content.Context;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class LogSenderFactory implements ReportSenderFactory {


    @Override
    public ReportSender create(Context context, ACRAConfiguration acracConfiguration) {
        return new CrashReportSender(context);
    }
}
