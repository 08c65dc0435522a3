/*
 * An ImageView that carries one public int, value, for callers to set and read.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.widget.ImageView;

public class BbCodeImageView extends ImageView {
    public int value;

    public BbCodeImageView(Context context) {
        super(context);
    }

}
