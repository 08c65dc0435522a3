/*
 * Shows a web page inside a tab. The view is built lazily when BaseFragment calls
 * onCreateViewLazy, which inflates the portal layout, titles the navigation bar and loads a fixed
 * address into a WebView with JavaScript enabled. Links clicked in the page stay inside the same
 * WebView instead of leaving the app.
 */
package com.belrazo.binder.ui.portal;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * The class which extends the BaseFragment and shows the Portal view.
 */
public class PortalFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = PortalFragment.class.getSimpleName();

    private WebView webView;

    private ActionBarView actionBar;

    public static PortalFragment newInstance() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("intent_boolean_lazyLoad", true);
        return new PortalFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);

        // Must come before initViews, because findViewById searches the inflated content layout.
        super.inflateContentLayout(R.layout.fragment_tab_portal);

        initViews();
    }


    private void initViews() {
        actionBar = (ActionBarView) super.findViewById(R.id.navigation_bar);
        actionBar.setTitle(R.string.Portal);
        actionBar.hideLeft();
        actionBar.hideRight();

        webView = (WebView) super.findViewById(R.id.webview);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // On KitKat and later the WebView uses a cached copy whenever one exists, even a stale
        // one, and goes to the network only on a miss.
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        webView .setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {//在当前WebView中加载链接
                view.loadUrl(url);
                // Returning true tells the WebView that the URL was handled here.
                return true;
            }
        });

        webView.loadUrl("http://baidu.com");
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_right_image) {


        }
    }

}
