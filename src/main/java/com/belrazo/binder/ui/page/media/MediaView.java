/*
 * View callbacks for media pages, adding requests to play video or audio.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageViewListener;

public interface MediaView extends PageViewListener {

    void requestVideoPlay(String originalUrl, String newUrl);

    void requestAudioPlay(String url);
}
