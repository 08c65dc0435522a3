package com.belrazo.binder.ui.webnote;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.webkit.WebView;

/**
 * WebView that always reports itself as a text editor and keeps the last input connection the
 * WebView created, so other code can send input through it.
 */
public class MXWebView extends WebView {
    /**
     * The local inputConnection object will be define when
     * {@link MXWebView#onCreateInputConnection(EditorInfo outAttrs)} is called
     */
    public BaseInputConnection inputConnection;

    public MXWebView(Context context) {
        super(context);
    }

    public MXWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public MXWebView(Context context, AttributeSet attrs, int defStyleAttr, boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

    /**
     * override this method to make sure webview
     * can be editable and show up softKeyboard
     */
    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    /**
     * Keeps the input connection created by the webview for later use.
     */
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // The cast requires the WebView's connection to be a BaseInputConnection. The field stays
        // null until the system first asks for a connection.
        inputConnection = (BaseInputConnection) super.onCreateInputConnection(outAttrs);
        return inputConnection;
    }
}
