package com.belrazo.sdk;

/**
 * Checked errors that the embedding SDK's calls declare.
 */
public class MXSDKException extends Exception {

    public MXSDKException(String message) {
        super(message);
    }

    /**
     * No user is signed in.
     */
    public static class Unauthorized extends MXSDKException {
        public Unauthorized() {
            super("Unauthorized");
        }
    }

    /**
     * A meet is already running on this device.
     */
    public static class MeetIsInProgress extends MXSDKException {
        public MeetIsInProgress() {
            super("Meet is in progress");
        }
    }

    /**
     * A required argument is missing or empty.
     */
    public static class InvalidParameter extends MXSDKException {
        public InvalidParameter() {
            super("Invalid parameter");
        }
    }
}
