/*
 * Maps call-log status integers to call states, with unknown values becoming INVALID. The
 * in-progress states run from 100 to 130 and the final ones from 200 to 240.
 */
package com.belrazo.sdk.meet.model;

public enum CallState {
    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240);

    private int value;

    CallState(int value) {
        this.value = value;
    }

    public static CallState valueOf(int value) {
        switch (value) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }

    /**
     * Checks the stored value, so CANCELED through FAILED count as finished, while INVALID and the
     * in-progress states do not.
     */
    public boolean isFinished() {

        switch (value) {
            case 200:
            case 210:
            case 220:
            case 230:
            case 240:
                return true;
        }
        return false;
    }

    public int getValue() {
        return value;
    }
}
