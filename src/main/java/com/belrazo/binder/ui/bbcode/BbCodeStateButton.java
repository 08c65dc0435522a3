/*
 * A BrandingStateButton with one public int field, value, which this class never reads or writes.
 */
package com.belrazo.binder.ui.bbcode;

import android.content.Context;

import com.belrazo.binder.ui.branding.widget.BrandingStateButton;

public class BbCodeStateButton extends BrandingStateButton{
    public int value;

    public BbCodeStateButton(Context context) {
        super(context);
    }
}
