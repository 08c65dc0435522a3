package com.belrazo.host;

import com.belrazo.mxtracer.MXNativeCrashLogger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native crash logger library (libmxtracer) behind MXNativeCrashLogger: no
 * native code runs here, so there are no native crashes to record and no dump files are written.
 */
@Implements(MXNativeCrashLogger.class)
public class ShadowMXNativeCrashLogger {

    @Implementation
    protected int NInitCrashLog(String logDir) {
        return 0;
    }
}
