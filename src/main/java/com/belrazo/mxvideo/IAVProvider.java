package com.belrazo.mxvideo;

import android.view.ViewGroup;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtracer.MXLogLevel;
import com.belrazo.mxtracer.OnNativeLogListener;
import com.belrazo.mxtracer.OnServerLogListener;

/**
 * The video engine as the meet SDK drives it. Results arrive through IAVProviderSink.
 */
public interface IAVProvider {
    void setOnServerLogListener(OnServerLogListener listener);

    void setOnNativeLogListener(OnNativeLogListener listener);

    void setNativeLogLevel(MXLogLevel level);

    boolean joinVideo(IMXAVConfig.MXAVVideoConfConfig cfg, MXNetworkProxy proxyCfg);

    boolean leaveVideo();

    boolean previewCapture(long pwindow);

    boolean startMyVideo(int cameraId);

    boolean stopMyVideo();

    boolean pauseMyVideo();

    boolean resmueMyVideo();

    boolean isMyVideoStarted();

    boolean requestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality videoQuality, ViewGroup attachedView);

    boolean unRequestVideo(String rosterID, ViewGroup attachedView);

    boolean reRequestVideo(String rosterID, IMXAVConfig.MXAVMeetVideoQuality videoQuality, ViewGroup attachedView);

    IMXAVConfig.MXAVVideoStatus getVideoStatus();

    boolean setSpotlight(String rosterID);

    boolean appRosterJoined(IMXAVConfig.MXRoster roster);

    boolean appRosterUpdated(IMXAVConfig.MXRoster roster);

    boolean appRosterLeft(IMXAVConfig.MXRoster roster);

    int getCurrentCameraType();

    boolean setCurrentCameraType(int cameraId);
}
