/*
 * A page view that shows one web page. When attached to a window it takes its Page2 from the view
 * tag and passes it to a WebPagePresenterImpl. It implements WebPageViewer, so the presenter can
 * load a URL, a local HTML file or a file's text into the EnhancedWebView and drive the
 * ActionLayer progress bar. Detaching from the window detaches the presenter, and onPageDestroy
 * removes and destroys the web view.
 */
package com.belrazo.binder.ui.page.web;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.binder.ui.page.layer.EnhancedWebView;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class WebPageView extends BasePageView implements WebPageViewer {

    private final static String logTag = WebPageView.class.getSimpleName();
    private ActionLayer actionLayer;
    private WebView webView;
    private WebPagePresenter presenter;
    /**
     * Read from the view tag on attach; stays null when no tag is set.
     */
    private Page2 page2;

    public WebPageView(Context context) {
        super(context);
        initViews();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The tag must be a Page2 or null; any other object makes this cast throw.
        page2 = (Page2) super.getTag();
        if (null != page2) {
            // The page is given before attachView below, so the presenter has it when it loads
            // content; with no tag, the presenter loads nothing.
            presenter.setPage(page2);
        }
        if (null != pageControl) {
            pageControl.onPageAttached();
        }
        presenter.attachView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each event is passed to the superclass's own touch handling, and returning false lets it
        // go on to the children.
        super.onTouchEvent(ev);
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This releases the presenter's loader and clears its view; the WebView itself is torn
        // down only in onPageDestroy.
        presenter.detach();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_web_page;
    }

    @Override
    public void loadContent(String content, boolean isUrl) {
        // When isUrl is true, content is an address; otherwise it is the path of a file whose text
        // is shown as HTML.
        if (isUrl && !TextUtils.isEmpty(content)) {
            String validUrl = content.trim();
            if (!validUrl.toLowerCase().startsWith("http://") && !validUrl.toLowerCase().startsWith("https://")) {
                validUrl = "http://" + validUrl;
            }
            content = validUrl;
            if (webView != null) {
                webView.loadUrl(content);
            }
        } else {
            try {
                // When isUrl is true but content is empty, control also reaches this branch and
                // treats the empty string as a path; the IOException is caught and printed.
                content = FileUtils.readFileToString(new File(content), "utf-8");
                if (content.length() > 0) {
                    // Text of two or more characters that does not open with "<" is taken to have
                    // a wrapper character at each end, so "\"<b>x</b>\"" becomes "<b>x</b>".
                    // Newlines are removed in both branches.
                    if (content.startsWith("<") || content.length() < 2) {
                        // replace turns each backslash-quote pair into a plain quote, and the
                        // regex \n passed to replaceAll matches real newline characters.
                        content = content.replace("\\\"", "\"").replaceAll("\\n", "");
                    } else {
                        content = content.substring(1, content.length() - 1).replace("\\\"", "\"").replaceAll("\\n", "");
                    }
                    Log.d(logTag, "raw html: " + content);
                    if (webView != null) {
                        webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void loadUrlWithCookies(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            // createInstance must come before the CookieSyncManager.getInstance call below, which
            // throws without it.
            CookieSyncManager.createInstance(getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(true);
            // Session cookies are cleared before any are set.
            cookieManager.removeSessionCookie();

            String cookies = null;
            if (null != cookies) {
                String[] array = cookies.split(";");
                for (int i = 0; i < array.length; i++) {
                    cookieManager.setCookie(uri.getHost(), array[i]);
                }
            }
            CookieSyncManager.getInstance().sync();
            if (webView != null) {
                webView.getSettings().setLoadsImagesAutomatically(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Compatibility mode lets a secure page load some insecure content such as
                    // images; the setting exists only from Lollipop.
                    webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                }
                webView.loadUrl(url.toString());
            }
        }
    }

    @Override
    public void loadHtmlDocument(String path) {
        if (!TextUtils.isEmpty(path)) {
            try {
                // The path becomes a file URI so IOUtils can read it, using the platform default
                // charset.
                URI uri = new File(path).toURI();
                String s = IOUtils.toString(uri);
                if (webView != null) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                    }
                    // The document is passed as plain UTF-8 text, without URL encoding.
                    webView.loadDataWithBaseURL(null, s, "text/html", "utf-8", null);
                }
            } catch (IOException e) {
                // A read failure is only logged, and the web view keeps what it showed before.
                Log.e(logTag, "Error when loadWebDoc.", e);
            }
        }
    }

    @Override
    public void showLoading() {
        // The three loading methods forward to the ActionLayer found in initViews.
        actionLayer.show();
    }

    @Override
    public void hideLoading() {
        actionLayer.hide();
    }

    @Override
    public void updateProgress(int progress, int max) {
        actionLayer.setProgress(progress, max);
    }

    @Override
    public void showBackground(String objectId) {
    }

    /**
     * Looks up the web view and indicator by id, so both must already be in this view's hierarchy
     * when the constructor calls this; one presenter is created per view.
     */
    protected void initViews() {
        // The webview id must hold an EnhancedWebView for this cast; the field keeps it as a plain
        // WebView.
        webView = (EnhancedWebView) findViewById(R.id.webview);
        actionLayer = (ActionLayer) findViewById(R.id.indicator);
        presenter = new WebPagePresenterImpl();
    }

    @Override
    public void onPageDestroy() {
        super.onPageDestroy();
        if (null != webView) {
            ViewParent pv = webView.getParent();
            // The web view is taken out of its parent before it is stopped and destroyed.
            if (pv != null) {
                ((ViewGroup) pv).removeView(webView);
            }
            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();
            // A Throwable from destroy is printed rather than passed to the caller, so the page
            // teardown still completes.
            try {
                webView.destroy();
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }
}
