/*
 * Java side of the native video engine: one process-wide instance owns an int handle to a native
 * provider, and each public operation passes that handle to a matching native method. createInst
 * loads the mxvideo library and builds the instance, which creates the native provider with both
 * log tracers. releaseInst leaves video and destroys the native provider. The onAV methods forward
 * status and video events to the current sink and drop them when no sink is set.
 */
package com.belrazo.mxvideo;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

@SuppressWarnings("unused")
public class MXAVProvider implements IAVProvider {

    private final static String MXVIDEO_SO = "mxvideo";
    private final static String TAG = MXAVProvider.class.getSimpleName();
    private final static String TAG_LOG = "MXVIDEO_JAVA";
    /**
     * The single instance, which is null before createInst succeeds and after releaseInst.
     */
    private static MXAVProvider g_inst = null;
    private static boolean gIsLibraryLoaded = false;
    /**
     * Handle returned by CreateNativeAVProvider. 0 means there is no native provider, and Release
     * sets it back to 0 after destroying it.
     */
    private int mNativeProviderHandle = 0;
    /**
     * Receives every forwarded event. setSink can replace it, and Release clears it.
     */
    private IAVProviderSink mProviderSink;

    /**
     * Both tracers are created with the instance and given to native creation in the constructor.
     * Later listener and level changes therefore apply to the same objects passed there.
     */
    private MXServerLogTracer mServerLogTracer = new MXServerLogTracer();

    private MXNativeLogTracer mNativeLogTracer = new MXNativeLogTracer();

    /**
     * Loads the library before construction because the constructor calls a native method. If
     * native creation fails, the exception propagates and g_inst stays null, so a later call tries
     * again. Once an instance exists, the sink argument is ignored.
     */
    public static boolean createInst(Context context, IAVProviderSink sink) throws Exception {
        loadSharedLibrary();
        if (g_inst == null) {
            g_inst = new MXAVProvider(context, sink);
        }
        return g_inst != null;
    }

    public static MXAVProvider getInst() {
        return g_inst;
    }

    /**
     * Release runs before the reference is dropped, so the native provider is destroyed while the
     * handle is still valid. With no instance, this only requests garbage collection.
     */
    public static void releaseInst() {
        if (g_inst != null) {
            g_inst.Release();
        }
        g_inst = null;
        System.gc();
    }

    public static void loadSharedLibrary() {
        // The flag keeps System.loadLibrary to one call per process from this class.
        if (!gIsLibraryLoaded) {
            Log.w(TAG_LOG, "System.loadLibrary");
            System.loadLibrary(MXVIDEO_SO);
            gIsLibraryLoaded = true;
        }
    }


    private MXAVProvider(Context context, IAVProviderSink sink) throws Exception {
        mProviderSink = sink;

        // The app's native library directory and both tracers go to native creation. A 0 handle
        // means failure and aborts construction with an exception.
        mNativeProviderHandle = CreateNativeAVProvider(context, context.getApplicationInfo().nativeLibraryDir,
                mServerLogTracer, mNativeLogTracer);
        if (mNativeProviderHandle == 0) {
            throw new Exception("Can't Create Native AVProvider");
        }
    }

    private void Release() {
        // The sink is cleared first so events raised while leaving are not forwarded. leaveVideo
        // must run before DestroyNativeAVProvider because it still uses the handle.
        mProviderSink = null;
        leaveVideo();
        DestroyNativeAVProvider(mNativeProviderHandle);
        mNativeProviderHandle = 0;
    }

    public void setSink(IAVProviderSink sink) {
        mProviderSink = sink;
    }

    //log tracer
    @Override
    public void setOnServerLogListener(OnServerLogListener listener) {
        // Only replaces the server tracer's listener; the tracer object that was passed to native
        // creation stays the same.
        mServerLogTracer.setOnServerLogListener(listener);
    }

    //log tracer
    @Override
    public void setOnNativeLogListener(OnNativeLogListener listener) {
        Log.i(TAG, "setOnNativeLogListener listener =" + listener);
        if (mNativeLogTracer != null) {
            mNativeLogTracer.setOnLogListener(listener);
        } else {
            Log.w(TAG, "setNativeLogLevel mNativeLogTracer isn't initlaized");
        }
    }

    //log
    @Override
    public void setNativeLogLevel(MXLogLevel level) {
        Log.i(TAG, "setNativeLogLevel level =" + level);
        if (mNativeLogTracer != null) {
            mNativeLogTracer.setLogLevel(level);
        } else {
            Log.w(TAG, "setNativeLogLevel mNativeLogTracer isn't initlaized");
        }
    }

    @Override
    public boolean joinVideo(IMXAVConfig.MXAVVideoConfConfig cfg, MXNetworkProxy proxyCfg) {
        // Returns the native result unchanged, and proxyCfg is passed through as given.
        boolean bRet = NJoinVideo(mNativeProviderHandle, cfg, proxyCfg);
        return bRet;
    }

    @Override
    public boolean leaveVideo() {
        Log.d(TAG, "leaveVideo");
        boolean bRet = NLeaveVideo(mNativeProviderHandle);
        return bRet;
    }

    @Override
    public boolean previewCapture(long pwindow) {
        Log.d(TAG, "previewCapture");
        // Always returns false without calling native code; pwindow is only accepted.
        return false;
    }

    @Override
    public boolean startMyVideo(int camerId) {
        Log.d(TAG, "startMyVideo");
        boolean bRet = NStartMyVideo(mNativeProviderHandle, camerId);
        return bRet;
    }

    @Override
    public boolean stopMyVideo() {
        Log.d(TAG, "stopMyVideo");
        boolean bRet = NStopMyVideo(mNativeProviderHandle);
        return bRet;
    }

    @Override
    public boolean pauseMyVideo() {
        // Pause and resume return the native result unchanged, and no paused state is kept on the
        // Java side.
        boolean bRet = NPauseMyVideo(mNativeProviderHandle);
        return bRet;
    }

    @Override
    public boolean resmueMyVideo() {
        boolean bRet = NResumeMyVideo(mNativeProviderHandle);
        return bRet;
    }

    @Override
    public boolean isMyVideoStarted() {
        Log.d(TAG, "isMyVideoStarted");
        // Asks native code on each call, because no started flag is cached on the Java side.
        boolean bRet = NIsMyVideoStarted(mNativeProviderHandle);
        return bRet;
    }

    @Override
    public boolean requestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality
            videoQuality, ViewGroup attachedView) {
        boolean bRet = false;
        // rosterID must not be null, since isEmpty is called on it. An empty id or a null view
        // skips the native call and returns false.
        if (!rosterID.isEmpty() && attachedView != null) {
            bRet = NRequestVideo(mNativeProviderHandle, rosterID, videoQuality, attachedView);
        } else {
            Log.e(TAG, "requestVideo failed: rosterID is empty or attachedView is null");
        }
        return bRet;
    }

    @Override
    public boolean unRequestVideo(String rosterID, ViewGroup attachedView) {
        boolean bRet = false;
        if (!rosterID.isEmpty() && attachedView != null) {
            // Same guard as requestVideo: the native unrequest runs only for a non-empty id and a
            // non-null view.
            bRet = NUnRequestVideo(mNativeProviderHandle, rosterID, attachedView);
        } else {
            Log.e(TAG, "requestVideo failed: rosterID is empty or attachedView is null");
        }
        return bRet;
    }

    @Override
    public boolean reRequestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality
            videoQuality, ViewGroup attachedView) {
        boolean bRet = false;
        if (!rosterID.isEmpty() && attachedView != null) {
            bRet = NReRequestVideo(mNativeProviderHandle, rosterID, videoQuality, attachedView);
        } else {
            Log.e(TAG, "reRequestVideo failed: rosterID is empty or attachedView is null");
        }
        return bRet;
    }

    @Override
    public IMXAVConfig.MXAVVideoStatus getVideoStatus() {
        int videoStatus = NGetVideoStatus(mNativeProviderHandle);
        IMXAVConfig.MXAVVideoStatus avVideoStatus = IMXAVConfig.MXAVVideoStatus.kAVVideoStatusUnspecified;
        // Maps the native int by ordinal, so 2 gives kAVVideoStatusJoined. A value such as -1 or 5
        // is logged and reported as kAVVideoStatusUnspecified.
        if (videoStatus < 0 || videoStatus >= IMXAVConfig.MXAVVideoStatus.values().length) {
            Log.e(TAG, "getVideoStatus videoStatus is " + videoStatus + " and MXAVVideoStatus.values().length is "
                    + IMXAVConfig.MXAVVideoStatus.values().length);
        } else {
            avVideoStatus = IMXAVConfig.MXAVVideoStatus.values()[videoStatus];
        }
        return avVideoStatus;
    }

    @Override
    public boolean setSpotlight(String rosterID) {
        return NSetSpotlight(mNativeProviderHandle, rosterID);
    }

    // IAVProvider
    @Override
    public boolean appRosterJoined(IMXAVConfig.MXRoster roster) {
        boolean bRet = false;
        // A null roster returns false with no native call and no log. A non-null roster is logged
        // through its toString and passed on.
        if (null == roster) {
            bRet = false;
        } else {
            Log.d(TAG, "appRosterJoined roster=" + roster);
            bRet = NAppRosterJoined(mNativeProviderHandle, roster);
        }
        return bRet;
    }

    @Override
    public boolean appRosterUpdated(IMXAVConfig.MXRoster roster) {
        boolean bRet = false;
        if (null == roster) {
            bRet = false;
        } else {
            Log.d(TAG, "appRosterUpdated");
            bRet = NAppRosterUpdated(mNativeProviderHandle, roster);
        }
        return bRet;
    }

    @Override
    public boolean appRosterLeft(IMXAVConfig.MXRoster roster) {
        Log.d(TAG, "appRosterLeave");
        boolean bRet = false;
        if (roster == null) {
            Log.e(TAG, "Invalid roster=" + roster);
        } else {
            bRet = NAppRosterLeft(mNativeProviderHandle, roster);
        }
        return bRet;
    }

    @Override
    public int getCurrentCameraType() {
        // Returns the native camera id as a raw int.
        return NGetGetCurrentCameraId(mNativeProviderHandle);
    }

    @Override
    public boolean setCurrentCameraType(int cameraId) {
        return NSetCurrentCameraId(mNativeProviderHandle, cameraId);
    }

    /**
     * Out-of-range codes are checked the same way as in getVideoStatus. With a sink set, 4 is
     * forwarded as KAVVideoStatusLeft, while 5 is only logged. With no sink, nothing happens
     * beyond the debug log.
     */
    public void onAVStatusNotification(int status, boolean broadcasted) {
        Log.d(TAG, "onAVStatusNotification status=" + status + " broadcasted=" + broadcasted);
        if (mProviderSink != null) {
            if (status >= 0 && status < IMXAVConfig.MXAVVideoStatus.values().length) {
                IMXAVConfig.MXAVVideoStatus avStatus = IMXAVConfig.MXAVVideoStatus.values()[status];
                mProviderSink.onAVStatusNotification(avStatus, broadcasted);
            } else {
                Log.e(TAG, "onAVStatusNotification, invalid status=" + status);
            }
        }
    }

    public void onAVStatusErrorNotification(int code, int codetype) {
        Log.d(TAG, "onAVStatusErrorNotification code=" + code + " codetype=" + codetype);
        if (mProviderSink != null) {
            mProviderSink.onAVStatusErrorNotification(code, codetype);
        }
    }

    /**
     * This and the remaining callbacks log their arguments and forward them unchanged to the sink,
     * if one is set.
     */
    public void onAVVideoBroadcasted(int broadcasted, String rosterID) {
        Log.d(TAG, "onAVVideoBroadcasted broadcasted=" + broadcasted + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVVideoBroadcasted(broadcasted, rosterID);
        }
    }

    public void onAVVideoBlockedStatus(boolean isBlocked, String rosterID) {
        Log.d(TAG, "onAVVideoBlockedStatus isBlocked=" + isBlocked + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVVideoBlockedStatus(isBlocked, rosterID);
        }
    }

    public void onAVVideoSizeChanged(int width, int height, String rosterID) {
        Log.d(TAG, "onAVVideoSizeChanged width=" + width + " height=" + height + " rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVVideoSizeChanged(width, height, rosterID);
        }
    }

    public void onAVVideoActiveSpeakerChanged(String rosterID) {
        Log.d(TAG, "onAVVideoActiveSpeakerChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVVideoActiveSpeakerChanged(rosterID);
        }
    }

    public void onAVVideoSpotlightChanged(String rosterID) {
        Log.d(TAG, "onAVVideoSpotlightChanged rosterID=" + rosterID);
        if (mProviderSink != null) {
            mProviderSink.onAVVideoSpotlightChanged(rosterID);
        }
    }

    /**
     * Description: When set the user has or changed the self-video permission,
     * this function is callback
     *
     * @param isEnabled whether the the self-video permission is enabled.
     */
    public void onAVVideoSelfVideoEnabled(boolean isEnabled) {
        Log.d(TAG, "onAVVideoSelfVideoEnabled isEnabled=" + isEnabled);
        if (mProviderSink != null) {
            mProviderSink.onAVVideoSelfVideoEnabled(isEnabled);
        }
    }

    //JNI functions
    private native int CreateNativeAVProvider(Object context, String szNativeDir,
                                              Object serverLogTracer, Object nativeLogTracer); // return native handle

    /**
     * Takes the handle from CreateNativeAVProvider; Release calls it and then zeroes the field.
     */
    private native void DestroyNativeAVProvider(int nativeHandle);

    private native boolean NJoinVideo(int nativeHandle, IMXAVConfig.MXAVVideoConfConfig cfg, MXNetworkProxy proxyCfg);

    private native boolean NLeaveVideo(int nativeHandle);

    private native boolean NPreviewCatpure(int nativeHandle, long pwindow);

    private native boolean NStartMyVideo(int nativeHandle, int cameraId);

    private native boolean NStopMyVideo(int nativeHandle);

    private native boolean NPauseMyVideo(int nativeHandle);

    private native boolean NResumeMyVideo(int nativeHandle);

    private native boolean NIsMyVideoStarted(int nativeHandle);

    private native boolean NToogleCamera(int nativeHandle);

    private native boolean NRequestVideo(int nativeHandle,
                                         String rosterId,
                                         IMXAVConfig.MXAVMeetVideoQuality videoQuality,
                                         ViewGroup attachedView);

    private native boolean NUnRequestVideo(int nativeHandle, String ros, ViewGroup attachedView);

    private native boolean NReRequestVideo(int nativeHandle,
                                           String rosterId,
                                           IMXAVConfig.MXAVMeetVideoQuality videoQuality,
                                           ViewGroup attachedView);

    /**
     * Returns a status code that getVideoStatus maps by ordinal onto MXAVVideoStatus.
     */
    private native int NGetVideoStatus(int nativeHandle);
    private native boolean NSetSpotlight(int nativeHandle, String rosterId);

    private native boolean NAppRosterJoined(int nativeHandle, IMXAVConfig.MXRoster data);

    private native boolean NAppRosterUpdated(int nativeHandle, IMXAVConfig.MXRoster data);

    private native boolean NAppRosterLeft(int nativeHandle, IMXAVConfig.MXRoster data);

    private native int NGetGetCurrentCameraId(int nativeHandle);

    private native boolean NSetCurrentCameraId(int nativeHandle, int cameraId);
}
