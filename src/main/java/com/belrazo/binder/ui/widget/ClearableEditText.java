package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Text field with a clear icon at its right end while it holds text. Tapping the icon empties the
 * field. The listener hears of every text change and of each clear.
 */
public class ClearableEditText extends AppCompatEditText implements TextWatcher {

    public interface OnEventListener {
        void onClear();

        void onTextChanged(String text);
    }

    private Drawable clearDrawable;
    private OnEventListener eventListener;

    public ClearableEditText(Context context) {
        super(context);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearableEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        int size = (int) (getTextSize() * 1.5f);
        clearDrawable.setBounds(0, 0, size, size);
        super.addTextChangedListener(this);
        updateClearIcon();
    }

    public void setOnEventListener(OnEventListener listener) {
        this.eventListener = listener;
    }

    private boolean isClearIconShown() {
        return getCompoundDrawables()[2] == clearDrawable;
    }

    private void updateClearIcon() {
        boolean show = !TextUtils.isEmpty(getText());
        if (show == isClearIconShown()) {
            return;
        }
        Drawable[] drawables = getCompoundDrawables();
        setCompoundDrawables(drawables[0], drawables[1], show ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isClearIconShown() && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            // The whole gesture on the icon is taken, so the field does not also move its cursor.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
                if (eventListener != null) {
                    eventListener.onClear();
                }
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        updateClearIcon();
        if (eventListener != null) {
            eventListener.onTextChanged(s.toString());
        }
    }
}
