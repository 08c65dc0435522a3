package com.belrazo.binder.ui.page;

import android.content.Context;
import android.support.annotation.NonNull;

/**
 * Creates the page view for a page type. PageViewFactoryHolder keeps the one in use.
 */
public abstract class PageViewFactory {

    public abstract BasePageView createPageView(@NonNull Context context, int type);
}
