/*
 * Listener that is handed a string id and an Android Bundle of data.
 */
package com.belrazo.binder.callback;

import android.os.Bundle;

public interface BundleListener {

    public void onBundle(String id, Bundle data);
}
