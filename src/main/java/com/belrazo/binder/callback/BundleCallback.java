/*
 * Callback that receives a string key together with an Android Bundle.
 */
package com.belrazo.binder.callback;

import android.os.Bundle;

public interface BundleCallback {

    public void onBundleCallback(String key, Bundle bundle);

}
