package com.belrazo.binder.ui.app;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.acra.ACRA;
import org.acra.sender.SenderService;
import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;

/** A crash caught by the crash reporter the Application starts is kept in the app's data folder. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void keepsTheLastCrashInTheDataFolder() throws Exception {
        ACRA.getErrorReporter().handleSilentException(new IllegalStateException("boom"));
        // ACRA's sender job, run as the job scheduler would run it.
        Intent work = new Intent()
                .putExtra(SenderService.EXTRA_ONLY_SEND_SILENT_REPORTS, false)
                .putExtra(SenderService.EXTRA_APPROVE_REPORTS_FIRST, true)
                .putExtra(SenderService.EXTRA_ACRA_CONFIG, ACRA.getConfig());
        SenderService sender = Robolectric.buildService(SenderService.class).create().get();
        ReflectionHelpers.callInstanceMethod(sender, "onHandleWork", ClassParameter.from(Intent.class, work));

        File report = new File(BinderAppDelegate.getInstance().getAppDataFolderPath(), "lastcrash.exception");
        String text = FileUtils.readFileToString(report, "utf-8");
        assertTrue(text.contains("java.lang.IllegalStateException: boom"));
        assertTrue(text.contains("APP_VERSION_NAME=4.0.21"));
        assertTrue(text.contains("PRODUCT_FLAVOR"));
    }
}
