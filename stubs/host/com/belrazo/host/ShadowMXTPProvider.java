package com.belrazo.host;

import com.belrazo.mxtp.MXNetworkProxy;
import com.belrazo.mxtp.MXTPConfConfig;
import com.belrazo.mxtp.MXTPProvider;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native transport library (libmxtp) behind MXTPProvider: a Robolectric shadow
 * of its two natives that keeps whether a session is joined, with no network. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(MXTPProvider.class)
public class ShadowMXTPProvider {
    private boolean joined;

    @Implementation
    protected boolean NJoinSession(MXTPConfConfig config, MXNetworkProxy proxy, String nativeDir) {
        joined = config != null;
        return joined;
    }

    @Implementation
    protected boolean NLeaveSession() {
        boolean wasJoined = joined;
        joined = false;
        return wasJoined;
    }
}
