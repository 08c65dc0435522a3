/*
 * Maps a numeric page type to a new page view: type 1 gives the file-details view, and groups of
 * other codes give the image, media, DsPageContainerView and web views.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.support.annotation.NonNull;

import com.belrazo.binder.ui.page.element.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPage;
import com.belrazo.binder.ui.page.web.WebPageView;
import com.belrazo.meetsdk.screenshare.DsPageContainerView;

public class PageViewFactoryImpl extends PageViewFactory {

    @Override
    public BasePageView createPageView(@NonNull Context context, int type) {
        BasePageView pageView = null;

        // A type not listed returns null, and PageFragment then leaves its root view empty.
        switch (type) {
            case 1:
                pageView = new UnknownPageView(context);
                break;

            case 0:
            case 10:
            case 50:
            case 90:
                pageView = new ImagePageContainer(context);
                break;

            case 30:
            case 40:
            case 70:
                pageView = new MediaPage(context);
                break;

            case 80:
                pageView = new DsPageContainerView(context);
                break;

            case 20:
            case 60:
                pageView = new WebPageView(context);
                break;
        }

        return pageView;
    }
}
