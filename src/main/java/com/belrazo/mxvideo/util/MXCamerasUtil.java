package com.belrazo.mxvideo.util;

import android.hardware.Camera;

/**
 * Looks up the device cameras. Ids are the android.hardware.Camera ids; -1 means none.
 */
@SuppressWarnings("deprecation")
public class MXCamerasUtil {

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public static int getFrontCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getBackCameraId() {
        return findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }
}
