/*
 * Builds MeetError values from an integer code and a message. create(code, message) uses the given
 * text. create(code) looks the text up in a static table of known codes. A null message from
 * either path leaves the default empty string, so getMessage never returns null.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.MeetError;

import java.util.HashMap;

public class MeetErrorImpl implements MeetError {

    final static String TAG = MeetErrorImpl.class.getSimpleName();

    private int code;
    private String message = "";

    /**
     * Filled once in the static initializer and shared by all instances. For a code without an
     * entry, get returns null, which the constructor turns into "".
     */
    static HashMap<Integer, String> errorMessages = new HashMap<Integer, String>();

    static {
        errorMessages.put(1, "Unknown error!");
        errorMessages.put(2, "Invalid parameters!");
        errorMessages.put(3, "Network Proxy connection failed. Please make sure it is valid.");
        errorMessages.put(4, "Connect server failed!");
        errorMessages.put(5, "The API must be called in Main Thread!");

        errorMessages.put(258, "Already in one session, end or leave the session firstly!");
        errorMessages.put(274, "Has not joined session!");
        errorMessages.put(259, "Session invalid, you have quited session or session has been ended!");
        errorMessages.put(260, "Component invalid, component has already been ended or session has been ended!");
        errorMessages.put(261, "Component initialization failed!");

        errorMessages.put(513, "Screen share conference is not ready!");
        errorMessages.put(514, "ScreenShare already in progress!");
        errorMessages.put(515, "No screen share in progress!");
        errorMessages.put(516, "Screen share privilege not acquired");
        errorMessages.put(517, "Start screen share failed!");
        errorMessages.put(531, "ScreenShare isn't in start/resume state!");

        errorMessages.put(769, "File presenting already in progress!");
        errorMessages.put(770, "File presenting privilege not acquired");
        errorMessages.put(771, "Input file doesn't exist!");
        errorMessages.put(772, "Fail to upload file to server!");
        errorMessages.put(784, "No sharing page found!");

        errorMessages.put(775, "Fail to convert file!");

        errorMessages.put(1025, "Audio conference not ready!");
        errorMessages.put(1026, "VOIP already in progress!");
        errorMessages.put(1027, "Audio recording device not found!");
        errorMessages.put(1028, "Audio playback device not found!");

        errorMessages.put(1281, "Video conference not ready!");
        errorMessages.put(1282, "Video already in progress!");
        errorMessages.put(1283, "Camera capture device not found or occupied by other application!");
        errorMessages.put(1284, "Video camera has not been turned on!");

        errorMessages.put(1296, "Has not joined video yet!");

        errorMessages.put(1537, "Chat already in progress!");

        errorMessages.put(1793, "Already started recording");
    }

    public static MeetError create(int code, String message) {
        return new MeetErrorImpl(code, message);
    }

    public static MeetError create(int code) {
        // Example: create(260) yields code 260 with the "Component invalid…" text. create(9999)
        // yields code 9999 with an empty message, because the lookup returns null.
        return new MeetErrorImpl(code, errorMessages.get(code));
    }

    private MeetErrorImpl(int code, String message) {
        this.code = code;
        // The guard keeps the default "" for null, so toString and getMessage show an empty
        // message rather than null.
        if (message != null) {
            this.message = message;
        }
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Example: code 260 gives "error code=[260] message=Component invalid, component has
        // already been ended or session has been ended!".
        return "error code=[" + code + "] message=" + message;
    }

}
