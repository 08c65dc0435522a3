/*
 * Presenter for the clip preview, bound to a Binder2, that uploads a clip either to keep it or to
 * share it.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.ui.base.Presenter;
import com.belrazo.binder.ui.vo.MediaMetadata;

public interface ClipPreviewPresenter extends Presenter<ClipPreviewView, Binder2> {
    void saveClip(MediaMetadata clip);

    void shareClip(MediaMetadata clip);
}
