package com.belrazo.meetsdk;

/**
 * toString is redeclared for documentation only. Every object inherits one, so implementers are
 * not forced to override it.
 */
public interface MeetError {
    /**
     * Get the detailed error code.
     *
     * @return the detailed error code.
     */
    int getCode();

    /**
     * Get the error message for current error.
     *
     * @return error message for current error.
     */
    String getMessage();

    /**
     * String form of this error.
     *
     * @return string form of this error.
     */
    String toString();
}
