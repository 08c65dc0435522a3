/*
 * Viewer calls that the web page presenter uses to load an address, a cookie-backed URL or a local
 * HTML file.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.PageViewListener;

public interface WebPageViewer extends PageViewListener {

    void loadContent(String content,boolean remote);

    void loadUrlWithCookies(String url);

    void loadHtmlDocument(String htmlName);
}
