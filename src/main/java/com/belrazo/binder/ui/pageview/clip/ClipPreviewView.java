/*
 * View side of the clip preview, which the presenter can close.
 */
package com.belrazo.binder.ui.pageview.clip;

import com.belrazo.binder.ui.base.BaseView;

public interface ClipPreviewView extends BaseView {
    void closePreview();
}
