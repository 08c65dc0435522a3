package com.belrazo.binder.ui.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belrazo.binder.ui.app.BinderAppDelegate;

import java.net.URL;

/**
 * Shows the server's reset-password page (the simple view model) inside the app; links on it
 * stay in this view.
 */
public class ForgotPasswordFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        URL url = BinderAppDelegate.getInstance().getResetPasswordUrl();
        if (url != null) {
            webView.loadUrl(url.toString());
        }
        return webView;
    }
}
