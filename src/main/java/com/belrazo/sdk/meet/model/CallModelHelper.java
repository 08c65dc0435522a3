/*
 * Lets code outside the package reach Call's package-private log, peer assignment and cache flag,
 * treating a null call as no log, a no-op or false respectively.
 */
package com.belrazo.sdk.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.sdk.common.model.User;

public class CallModelHelper {
    public static UserCallLog getCallLog(Call call) {
        return call == null ? null : call.getCallLog();
    }

    public static void setPeer(Call call, User peer) {
        if (call != null) {
            call.assignPeer(peer);
        }
    }

    public static boolean isCacheEnabled(Call call) {
        return call != null ? call.isCacheEnabled() : false;
    }
}
