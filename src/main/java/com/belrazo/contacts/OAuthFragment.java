/*
 * Base screen for a web-based OAuth sign-in: it inflates a browser layout, prepares a WebView with
 * cleared cookies and JavaScript on, and watches its page loads. When a finished page's title
 * carries an authorization code, the code goes to onAuthCodeReceived, which each subclass
 * implements; otherwise the page is made visible for the user to continue. A Cancel text button in
 * the action bar closes the activity. The transport, JSON factory and authorization flow fields
 * are not assigned in this class.
 */
package com.belrazo.contacts;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;
import com.belrazo.binder.R;
import com.belrazo.binder.ui.base.ActionBarCallback;
import com.belrazo.binder.ui.base.ActionBarProvider;
import com.belrazo.binder.ui.base.BaseFragment2;
import com.belrazo.binder.ui.common.ProgressHelper;
import com.belrazo.binder.ui.util.UiUtils2;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.util.Log;

public abstract class OAuthFragment extends BaseFragment2 implements View.OnClickListener, ActionBarProvider {
    private static final String TAG = OAuthFragment.class.getSimpleName();

    protected HttpTransport transport;
    protected JsonFactory jsonFactory;
    protected GoogleAuthorizationCodeFlow authFlow;
    protected WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_auth_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = (WebView) view.findViewById(R.id.wvBrowser);
        // initWebView uses the web view, so it must be looked up first; no page is loaded here.
        initWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public ActionBarCallback provideActionBar(boolean isRoot) {
        return new ActionBarCallback() {
            @Override
            public void attachActionBar(ActionBarView actionBar) {
                setupActionBar(actionBar);
            }
        };
    }

    protected void setupActionBar(ActionBarView actionBar) {
        actionBar.hideLeft();
        // The left button is hidden and the right one shows Cancel, whose id onClick checks.
        actionBar.setRightText(com.prisavik.apps.msc.R.string.Cancel);
    }

    @Override
    public void onClick(View v) {
        // Clicks on any other view are ignored.
        if (v.getId() == com.prisavik.apps.msc.R.id.btn_right_text) {
            UiUtils2.finishWithTransition(getActivity());
        }
    }

    private class OAuthWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Redirect URL: " + url);
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Progress is dismissed here as well as in onPageFinished, so a failed load does not
            // leave it showing.
            ProgressHelper.dismiss2();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.d(TAG, "onPageStarted URL: " + url);
            // Progress is shown on every page start, including each redirect in the sign-in flow,
            // and is dismissed when the page finishes or fails.
            ProgressHelper.show(getActivity());
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            Log.d(TAG, "onPageFinished URL: " + url);
            ProgressHelper.dismiss2();
            super.onPageFinished(view, url);

            // the authorization code is delivered in the page title
            final String title = view.getTitle();
            // A non-empty code must follow the prefix: the title Success code=abc yields abc,
            // while a title of just Success code= or any other title makes the web view visible
            // instead.
            if (!TextUtils.isEmpty(title) && title.startsWith("Success code=") &&
                    title.length() > "Success code=".length()) {
                String authCode = title.substring("Success code=".length());
                onAuthCodeReceived(authCode);
            } else {
                webView.setVisibility(View.VISIBLE);
            }
        }

    }

    private void initWebView() {
        // Cookie sync is set up before the cookie manager is used, and all cookies are removed, so
        // sign-in starts with no stored session.
        CookieSyncManager.createInstance(getActivity().getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Routes page events to OAuthWebViewClient, which drives the progress indicator and
        // detects the code.
        webView.setWebViewClient(new OAuthWebViewClient());
    }

    protected abstract void onAuthCodeReceived(String code);
}
