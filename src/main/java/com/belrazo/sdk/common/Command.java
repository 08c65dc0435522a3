package com.belrazo.sdk.common;

/**
 * Container of predefined commands
 */
public class Command <T> {

    /**
     * Command code, meant to match one of the constants below; it is not checked on assignment.
     */
    public int what;

    // commands
    public final static int OPEN_SEARCH = 2001;
    public final static int OPEN_SETTINGS = 2002;
    public final static int SELECT_INVITEES = 2003;
    public final static int SCHEDULE_MEET = 2004;
    public final static int MEET_UPDATE = 2005;

    /**
     * Private so that instances come only from the obtain factories.
     */
    private Command() {
    }

    /**
     * Returns a new Command instance
     *
     * @return new instance
     */
    public static <T> Command<T> obtain() {
        // Always a fresh instance; nothing is pooled or reused.
        return new Command<>();
    }

    /**
     * Returns a new Command instance
     *
     * @param orig command to copy from
     * @return new instance
     */
    public static <T> Command<T> obtain(Command<T> orig) {
        // Copies only the code; orig must be non-null.
        Command<T> msg = obtain();
        msg.what = orig.what;
        return msg;
    }

    /**
     * Returns a new Command instance
     *
     * @param what to assign from
     * @return new instance
     */
    public static <T> Command<T> obtain(int what) {
        Command<T> msg = obtain();
        msg.what = what;
        return msg;
    }
}
