package com.belrazo.host;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxvideo.IMXAVConfig;
import com.belrazo.mxvideo.MXAVProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the native video engine (libmxvideo) behind MXAVProvider: a Robolectric shadow of
 * its natives. It hands out provider handles and calls the provider back on the main looper the
 * way the engine does (joining, joined, self video enabled and broadcast, spotlight), with no
 * camera, network or rendering. Registered in src/test/resources/robolectric.properties.
 */
@Implements(MXAVProvider.class)
public class ShadowMXAVProvider {
    private static int nextHandle = 1;

    @RealObject
    private MXAVProvider real;

    private final Handler main = new Handler(Looper.getMainLooper());
    private int status = IMXAVConfig.kAVSessionStatusNone;
    private String rosterId;
    private boolean myVideoStarted;
    private boolean paused;
    private int cameraId = 1;
    /** Views each roster's video was requested into, with the requested quality. */
    private final Map<String, Map<ViewGroup, IMXAVConfig.MXAVMeetVideoQuality>> requested = new HashMap<>();

    @Implementation
    protected int CreateNativeAVProvider(Object context, String nativeDir, Object serverLogTracer, Object nativeLogTracer) {
        return nextHandle++;
    }

    @Implementation
    protected void DestroyNativeAVProvider(int handle) {
        requested.clear();
    }

    /** Without a conference id the join fails with error 1, as the engine reports it. */
    @Implementation
    protected boolean NJoinVideo(int handle, final IMXAVConfig.MXAVVideoConfConfig cfg, MXNetworkProxy proxy) {
        if (cfg == null || cfg.meetId == null || cfg.meetId.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    real.onAVStatusErrorNotification(1, 0);
                }
            });
            return false;
        }
        rosterId = cfg.rosterId;
        status = IMXAVConfig.kAVSessionStatusJoining;
        main.post(new Runnable() {
            @Override
            public void run() {
                real.onAVStatusNotification(IMXAVConfig.kAVSessionStatusJoining, cfg.isBroadcast);
                status = IMXAVConfig.kAVSessionStatusJoined;
                real.onAVStatusNotification(IMXAVConfig.kAVSessionStatusJoined, cfg.isBroadcast);
            }
        });
        return true;
    }

    @Implementation
    protected boolean NLeaveVideo(int handle) {
        if (status == IMXAVConfig.kAVSessionStatusNone || status == IMXAVConfig.kAVSessionStatusLeft) {
            return false;
        }
        myVideoStarted = false;
        requested.clear();
        status = IMXAVConfig.kAVSessionStatusLeft;
        main.post(new Runnable() {
            @Override
            public void run() {
                real.onAVStatusNotification(IMXAVConfig.kAVSessionStatusLeft, false);
            }
        });
        return true;
    }

    @Implementation
    protected boolean NStartMyVideo(int handle, int cameraId) {
        if (status != IMXAVConfig.kAVSessionStatusJoined) {
            return false;
        }
        this.cameraId = cameraId;
        if (!myVideoStarted) {
            myVideoStarted = true;
            final String me = rosterId;
            main.post(new Runnable() {
                @Override
                public void run() {
                    real.onAVVideoSelfVideoEnabled(true);
                    real.onAVVideoBroadcasted(IMXAVConfig.kBroadcastStatusDo, me);
                }
            });
        }
        return true;
    }

    @Implementation
    protected boolean NStopMyVideo(int handle) {
        if (!myVideoStarted) {
            return false;
        }
        myVideoStarted = false;
        final String me = rosterId;
        main.post(new Runnable() {
            @Override
            public void run() {
                real.onAVVideoBroadcasted(IMXAVConfig.kBroadcastStatusUndo, me);
                real.onAVVideoSelfVideoEnabled(false);
            }
        });
        return true;
    }

    @Implementation
    protected boolean NPauseMyVideo(int handle) {
        paused = myVideoStarted;
        return myVideoStarted;
    }

    @Implementation
    protected boolean NResumeMyVideo(int handle) {
        boolean wasPaused = paused;
        paused = false;
        return wasPaused;
    }

    @Implementation
    protected boolean NIsMyVideoStarted(int handle) {
        return myVideoStarted && !paused;
    }

    @Implementation
    protected boolean NRequestVideo(int handle, String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup view) {
        if (status != IMXAVConfig.kAVSessionStatusJoined) {
            return false;
        }
        Map<ViewGroup, IMXAVConfig.MXAVMeetVideoQuality> views = requested.get(rosterId);
        if (views == null) {
            views = new HashMap<>();
            requested.put(rosterId, views);
        }
        views.put(view, quality);
        return true;
    }

    @Implementation
    protected boolean NUnRequestVideo(int handle, String rosterId, ViewGroup view) {
        Map<ViewGroup, IMXAVConfig.MXAVMeetVideoQuality> views = requested.get(rosterId);
        return views != null && views.remove(view) != null;
    }

    @Implementation
    protected boolean NReRequestVideo(int handle, String rosterId, IMXAVConfig.MXAVMeetVideoQuality quality, ViewGroup view) {
        Map<ViewGroup, IMXAVConfig.MXAVMeetVideoQuality> views = requested.get(rosterId);
        if (views == null || !views.containsKey(view)) {
            return false;
        }
        views.put(view, quality);
        return true;
    }

    @Implementation
    protected int NGetVideoStatus(int handle) {
        return status;
    }

    @Implementation
    protected boolean NSetSpotlight(int handle, final String rosterId) {
        if (status != IMXAVConfig.kAVSessionStatusJoined) {
            return false;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                real.onAVVideoSpotlightChanged(rosterId);
            }
        });
        return true;
    }

    @Implementation
    protected boolean NAppRosterJoined(int handle, IMXAVConfig.MXRoster roster) {
        return status == IMXAVConfig.kAVSessionStatusJoined;
    }

    @Implementation
    protected boolean NAppRosterUpdated(int handle, IMXAVConfig.MXRoster roster) {
        return status == IMXAVConfig.kAVSessionStatusJoined;
    }

    @Implementation
    protected boolean NAppRosterLeft(int handle, IMXAVConfig.MXRoster roster) {
        requested.remove(roster.rosterId);
        return status == IMXAVConfig.kAVSessionStatusJoined;
    }

    @Implementation
    protected int NGetGetCurrentCameraId(int handle) {
        return cameraId;
    }

    @Implementation
    protected boolean NSetCurrentCameraId(int handle, int cameraId) {
        this.cameraId = cameraId;
        return true;
    }
}
