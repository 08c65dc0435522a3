package com.belrazo.binder.model;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.session.BelrazoSdkImpl;

/**
 * Holds the process-wide SDK. The one BelrazoSdkImpl is created on first use; BinderAppDelegate
 * configures it through init before the first request.
 */
public class SdkProvider {
    private static BelrazoSdk sdk;

    public static synchronized BelrazoSdk getInstance() {
        if (sdk == null) {
            sdk = new BelrazoSdkImpl();
        }
        return sdk;
    }

    public static BelrazoSdk getSdk() {
        return getInstance();
    }

    public static BelrazoSdk get() {
        return getInstance();
    }

    public static BelrazoSdk getClient() {
        return getInstance();
    }
}
