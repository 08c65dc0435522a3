package com.belrazo.autocomplete;

import android.content.Context;

import com.belrazo.binder.AppPageViewFactory;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.element.ImagePageContainer;

/**
 * The app's page views with the shared location (page type 90), shown as the location's image.
 */
public class LocationPageFactory extends AppPageViewFactory {

    @Override
    public BasePageView createPageView(Context context, int pageType) {
        if (pageType == 90) {
            return new ImagePageContainer(context);
        }
        return super.createPageView(context, pageType);
    }
}
