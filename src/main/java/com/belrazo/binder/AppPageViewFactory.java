/*
 * Maps an integer page type to the view that renders it, with PDF pages switching between a native
 * view and an image-based view by feature flag.
 */
package com.belrazo.binder;

import android.content.Context;

import com.belrazo.binder.ui.feature2.FeatureFlags;
import com.belrazo.binder.ui.page.BasePageView;
import com.belrazo.binder.ui.page.PageViewFactory;
import com.belrazo.binder.ui.page.UnknownPageView;
import com.belrazo.binder.ui.page.element.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPage;
import com.belrazo.binder.ui.page.pdf.PdfPageView;
import com.belrazo.binder.ui.page.web.WebPageView;
import com.belrazo.meetsdk.screenshare.DsPageContainerView;

/**
 * The app's page views: native PDF pages when enable_native_pdf is on.
 */
public class AppPageViewFactory extends PageViewFactory {
    @Override
    public BasePageView createPageView(Context context, int pageType) {
        BasePageView pageView = null;
        // Types 0 and 10 share the image view, 30, 40 and 70 the media view, and 20 and 60 the web
        // view. Any type not listed leaves pageView null and null is returned, so callers get no
        // view for it.
        switch(pageType) {
            case 1:
                pageView = new UnknownPageView(context);
                break;
            case 0:
            case 10:
                pageView = new ImagePageContainer(context);
                break;
            case 50:
                // The flag is read on every call, so flipping it changes only pages created
                // afterwards.
                if(FeatureFlags.getInstance().isEnabled(com.prisavik.apps.msc.R.bool.enable_native_pdf))
                    pageView = new PdfPageView(context);
                else
                    pageView = new ImagePageContainer(context);
                break;
            case 30:
            case 40:
            case 70:
                pageView = new MediaPage(context);
                break;
            case 20:
            case 60:
                pageView = new WebPageView(context);
                break;
            case 80:
                pageView = new DsPageContainerView(context);
                break;
        }
        return pageView;
    }
}
