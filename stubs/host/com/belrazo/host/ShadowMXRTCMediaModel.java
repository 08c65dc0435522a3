package com.belrazo.host;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXNativeLogTracer;
import com.belrazo.mxtracer.MXServerLogTracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.webrtc.belrazo.MXAudioConfConfig;
import org.webrtc.belrazo.MXRTCMediaModel;

/**
 * Stand-in for the native audio engine (libmxaudio) behind MXRTCMediaModel: a Robolectric shadow
 * of its natives. It hands out provider handles, keeps the mute state and an SSRC, and reports
 * joining, joined and left on the main looper the way the engine does, with no audio device or
 * network. Registered in src/test/resources/robolectric.properties.
 */
@Implements(MXRTCMediaModel.class)
public class ShadowMXRTCMediaModel {
    private static int nextHandle = 1;

    @RealObject
    private MXRTCMediaModel real;

    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean joined;
    private boolean muted;
    private long ssrc;

    @Implementation
    protected int NCreateNativeProvider(Context context, String libDir, MXServerLogTracer serverLogTracer, MXNativeLogTracer clientLogTracer) {
        int handle = nextHandle++;
        ssrc = 1000L + handle;
        return handle;
    }

    @Implementation
    protected void NDestroyNativeProvider(int handle) {
        joined = false;
    }

    /** Without a conference id the join fails with error 1, as the engine reports it. */
    @Implementation
    protected boolean NJoinAudio(int handle, MXAudioConfConfig cfg, MXNetworkProxy proxy) {
        if (cfg.meetId == null || cfg.meetId.isEmpty()) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    real.onACStreamStatusError(1, 0);
                }
            });
            return false;
        }
        muted = cfg.isMute;
        main.post(new Runnable() {
            @Override
            public void run() {
                real.onACStreamStatusJoining();
                joined = true;
                real.onACStreamStatusJoined();
            }
        });
        return true;
    }

    @Implementation
    protected void NLeaveAudio(int handle) {
        if (!joined) {
            return;
        }
        joined = false;
        main.post(new Runnable() {
            @Override
            public void run() {
                real.onACStreamStatusLeft();
            }
        });
    }

    @Implementation
    protected int NSendDTMF(int handle, char dtmf) {
        return joined && "0123456789*#".indexOf(dtmf) >= 0 ? 1 : 0;
    }

    @Implementation
    protected void NMuteAudio(int handle) {
        muted = true;
    }

    @Implementation
    protected void NUnmuteAudio(int handle) {
        muted = false;
    }

    @Implementation
    protected boolean NIsMuted(int handle) {
        return muted;
    }

    @Implementation
    protected long NGetSSRC(int handle) {
        return ssrc;
    }

    @Implementation
    protected int NSetEcStatus(int handle, int ecMode) {
        return 0;
    }

    @Implementation
    protected int NSetAecmMode(int handle, int aecMode, boolean cng) {
        return 0;
    }
}
