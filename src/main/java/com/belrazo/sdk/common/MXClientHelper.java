/*
 * Builds the same SDKBizServerFactory MXClient uses, with the sandbox flag derived by the same
 * domain check.
 */
package com.belrazo.sdk.common;

import com.belrazo.binder.ui.app.AppConfigProvider;

public class MXClientHelper {

    public static AppConfigProvider getSDKBizServerFactory(String baseDomain) {
        return new MXClient .SDKBizServerFactory(baseDomain, MXClient.isSandboxDomain(baseDomain));
    }

}
