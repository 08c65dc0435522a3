/*
 * Maps the integer client type stored in call logs to UC or PHONE, with every other value, 0
 * included, folding to INVALID. getValue gives the reverse mapping.
 */
package com.belrazo.sdk.meet.model;

public enum CallClientType {
    INVALID(0),
    UC(10),
    PHONE(20);

    private int value;

    CallClientType(int value) {
        this.value = value;
    }

    public static CallClientType valueOf(int value) {
        switch (value) {
            case 10:
                return UC;
            case 20:
                return PHONE;
            default:
                return INVALID;
        }
    }

    public int getValue() {
        return value;
    }
}
