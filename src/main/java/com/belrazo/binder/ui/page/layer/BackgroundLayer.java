/*
 * An ImageView that adds no behaviour of its own. Its constructors pass straight through to
 * ImageView, so it can be built in code or inflated from XML with or without style attributes.
 */
package com.belrazo.binder.ui.page.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BackgroundLayer extends ImageView {
    public BackgroundLayer(Context context) {
        super(context);
    }

    public BackgroundLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * ImageView's four-argument constructor exists only from Lollipop, hence the TargetApi mark.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
