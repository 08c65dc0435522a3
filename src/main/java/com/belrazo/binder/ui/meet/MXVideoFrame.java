/*
 * FrameLayout that reports clicks on itself to an EventListener2. Each constructor installs the
 * same click handler. That handler casts the clicked view back to MXVideoFrame and calls
 * onFrameClick only when a listener is set. clearClickListener removes the handler, and nothing in
 * this class installs it again, so setOnEventListener has no effect after that.
 */
package com.belrazo.binder.ui.meet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class MXVideoFrame extends FrameLayout {

    public MXVideoFrame(Context context) {
        super(context);
        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupClickListener();
    }

    public MXVideoFrame(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupClickListener();
    }

    public interface EventListener2 {
        void onFrameClick(MXVideoFrame frame);
    }

    /**
     * Package-private, so classes in this package can read or replace the listener directly. It is
     * read on each click.
     */
    EventListener2 eventListener;

    public void clearClickListener() {
        setOnClickListener(null);
    }

    public void setFloatMode(boolean floatMode) {

    }

    public void setOnEventListener(EventListener2 listener) {
        this.eventListener = listener;
    }

    private void setupClickListener() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventListener !=  null) {
                    // The cast holds because the handler is only ever attached to this frame
                    // itself.
                    eventListener.onFrameClick((MXVideoFrame)view);
                }
            }
        });
    }
}
