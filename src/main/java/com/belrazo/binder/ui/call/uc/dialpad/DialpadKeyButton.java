package com.belrazo.binder.ui.call.uc.dialpad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * One key of a dial pad: a frame holding the key's text. Touches reach the screen through its
 * touch listener; presses that come another way (keyboard, accessibility) go to the
 * OnPressedListener.
 */
public class DialpadKeyButton extends FrameLayout {

    public interface OnPressedListener {
        void onKeyPressed(View view, boolean pressed);
    }

    private OnPressedListener onPressedListener;
    private boolean touching;

    public DialpadKeyButton(Context context) {
        super(context);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialpadKeyButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnPressedListener(OnPressedListener listener) {
        this.onPressedListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            touching = true;
        }
        boolean handled = super.onTouchEvent(event);
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            touching = false;
        }
        return handled;
    }

    @Override
    public void setPressed(boolean pressed) {
        boolean changed = pressed != isPressed();
        super.setPressed(pressed);
        if (changed && !touching && onPressedListener != null) {
            onPressedListener.onKeyPressed(this, pressed);
        }
    }
}
