/*
 * Abstract page base that supplies the location page layout and, on each attach to a window, calls
 * pageControl.onPageAttached when pageControl is set.
 */
package com.belrazo.binder.ui.page.location;

import android.content.Context;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.page.BasePageView;

public abstract class LocationPage extends BasePageView {

    public LocationPage(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_location_page;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (pageControl != null) {
            pageControl.onPageAttached();
        }
    }
}
