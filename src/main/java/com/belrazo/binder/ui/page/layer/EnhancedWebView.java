package com.belrazo.binder.ui.page.layer;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The web view of a web or note page (R.id.webview in layout_web_page).
 */
public class EnhancedWebView extends WebView {

    public EnhancedWebView(Context context) {
        super(context);
    }

    public EnhancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
