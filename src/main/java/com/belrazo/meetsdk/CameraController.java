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
     * Turn on the camera of a specific facing given.
     * @param facing facing to be used for camera.
     * @param callback with MeetError if failed.
     */
    void turnOn(CameraFacing facing, Callback<Void> callback);

    /**
     * Get the {@link CameraFacing} of current camera.
     * @return facing of camera.
     */
    CameraFacing getFacing();

    /**
     * Turn off the camera.
     * @param callback with MeetError if failed.
     */
    void turnOff(Callback<Void> callback);
}
