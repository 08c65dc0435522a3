package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageCallback;

/**
 * play acts on the page given earlier through setPage.
 */
public interface MediaPresenter extends PageCallback<MediaView> {

    void play();
}
