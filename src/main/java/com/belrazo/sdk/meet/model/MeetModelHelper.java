/*
 * Exposes a meet's package-private Userboard to code in other packages.
 */
package com.belrazo.sdk.meet.model;

import com.belrazo.binder.model.entity.Userboard;

public class MeetModelHelper {

    public static Userboard getUserBinderFromMeet(Meet meet) {
        return meet.getUserBinder();
    }
}
