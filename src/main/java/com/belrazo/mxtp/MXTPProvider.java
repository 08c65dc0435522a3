/*
 * Wraps the native mxtp library behind one process-wide instance. createInstance loads the library
 * and builds the instance, and getInstance returns it. joinSession and leaveSession call into
 * native code and keep a joined flag up to date. releaseInstance leaves the session before it
 * drops the instance, so a later createInstance starts fresh.
 */
package com.belrazo.mxtp;

import android.content.Context;

public class MXTPProvider {

    private static MXTPProvider g_Inst = null;
    private static boolean gIsLoaded = false;
    private boolean mIsJoin = false;
    private Context mContext = null;

    private MXTPProvider(Context context) {
        mContext = context;
    } //External can't create it

    public static void loadSharedLibrary() {
        // The library is loaded at most once, and the load is also skipped once an instance
        // exists.
        if (null == g_Inst && !gIsLoaded) {
            System.loadLibrary("mxtp");
            gIsLoaded = true;
        }
    }

    public static boolean createInstance(Context context) {
        loadSharedLibrary();

        if (g_Inst == null) {
            g_Inst = new MXTPProvider(context);
        }
        // Returns true whenever it returns, whether or not an instance already existed.
        return true;
    }

    public static MXTPProvider getInstance() {
        return g_Inst;
    }

    public static void releaseInstance() {
        if (g_Inst != null) {
            g_Inst.leaveSession();
        }
        g_Inst = null;
    }

    public boolean isJoined() {
        return mIsJoin;
    }

    public void joinSession(MXTPConfConfig tpConfig) {
        // Passes no proxy and the app's native library directory, and the native boolean result
        // becomes the joined flag.
        mIsJoin = NJoinSession(tpConfig, null, mContext.getApplicationInfo().nativeLibraryDir);
    }

    public void leaveSession() {
        NLeaveSession();
        mIsJoin = false;
    }

    private native boolean NJoinSession(MXTPConfConfig tpConfig, MXNetworkProxy proxyCfg,
                                        String szNativeDir);
    private native boolean NLeaveSession();
}
