/*
 * Starts native crash logging once per process. initializeLogger loads the mxtracer library and
 * then builds a single instance, whose constructor hands the log directory to native code.
 * destroyInstance only drops the Java reference and requests garbage collection.
 */
package com.belrazo.mxtracer;

import android.content.Context;
import android.util.Log;

public class MXNativeCrashLogger {
    private final static String TAG = MXNativeCrashLogger.class.getSimpleName();
    private static MXNativeCrashLogger g_inst = null;
    private static boolean gIsLibraryLoaded = false;
    private String mLogDir = null;

    private static void loadSharedLibrary()
    {
        if (false == gIsLibraryLoaded) {
            Log.w(TAG, "System.loadLibrary");
            System.loadLibrary("mxtracer");
            gIsLibraryLoaded = true;
        }
    }

    public static boolean initializeLogger(Context context, String logDir) {
        loadSharedLibrary();
        if (null == g_inst) {
            g_inst = new MXNativeCrashLogger(context, logDir);
        }

        // Returns true whenever it returns, because a failing constructor throws instead and
        // leaves g_inst null.
        return null != g_inst;
    }

    public static void destroyInstance() {
        if (null != g_inst) {
            g_inst = null;
        }

        System.gc();
    }

    private MXNativeCrashLogger(Context context, String logDir) {
        Log.d(TAG, "logDir="+logDir);
        mLogDir = logDir;
        NInitCrashLog(logDir);
    }

    // JNI methods
    private native int NInitCrashLog(String logDir);
}
