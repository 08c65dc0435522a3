/*
 * WebView that infers keyboard visibility during measuring. A proposed height smaller than the
 * current height reports the keyboard as visible; anything else reports it as hidden.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * Notifies listeners about keyboard visibility state changes.
 */
public class MXClipWebView extends WebView {

    public MXClipWebView(final Context context) {
        super(context);
    }

    public MXClipWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public MXClipWebView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Holds at most one listener; each call replaces the previous one.
     */
    public void setListener(final KeyboardListener listener) {
        this.listener = listener;
    }

    private KeyboardListener listener;

    public interface KeyboardListener {
        void onKeyboardVisibilityChanged(final boolean keyboardVisible);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int proposedheight = MeasureSpec.getSize(heightMeasureSpec);
        final int actualHeight = getHeight();

        // Reported on every measure pass, so the listener can get the same value many times in a
        // row; before the first layout getHeight is 0, which reports hidden.
        if (actualHeight > proposedheight) {
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(true);
            }
        } else {
            if (listener != null) {
                listener.onKeyboardVisibilityChanged(false);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
