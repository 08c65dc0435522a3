/*
 * Stack activity that answers true to both of its base's full-screen hooks.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

public class WebClipActivity extends MXStackActivity {

	protected boolean useFullScreenLayout() {
		return true;
	}

	@Override
	protected boolean isFullscreenForced() {
		return true;
	}
}
