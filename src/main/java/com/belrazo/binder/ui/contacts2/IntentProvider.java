/*
 * Supplies an Intent through its single createIntent method.
 */
package com.belrazo.binder.ui.contacts2;

import android.content.Intent;

public interface IntentProvider {
    public Intent createIntent();
}
