package com.belrazo.meetsdk;

/**
 * Both operations are asynchronous; failures arrive as MeetError through the Callback.
 */
public interface CameraController {
    enum CameraFacing {
        /**
         * A facing that camera faces away from the user.
         */
        Back(0),
        /**
         * A facing that camera faces the user, that is, a selfie-camera.
         */
        Front(1), ;

        /**
         * Fixed per constant: Back is 0 and Front is 1, matching the
         * android.hardware.Camera.CameraInfo facing constants.
         */
        private int value;

        CameraFacing(int value) {
            this.value = value;
        }

        /**
         * Get int value of {@link android.hardware.Camera.CameraInfo#facing}.
         *
         * @return 1 if CameraController is front camera, 0 otherwise.
         */
        public int getValue() {
            return this.value;
        }
    }

    /**
     * Set a camera from a specific facing given.
     * @param facing facing to be used for camera.
     * @param callback with MeetError if failed.
     */
    void setFacing(CameraFacing facing, Callback<Void> callback);

    /**
     * Get the {@link CameraFacing} of current camera.
     * @return facing of camera.
     */
    CameraFacing getFacing();

    /**
     * Switch between the front and the rear cameras.
     * @param callback with MeetError if failed.
     */
    void switchCamera(Callback<Void> callback);
}
