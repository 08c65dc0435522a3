package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.BaseView;

/**
 * The interface of Webclip View.
 */
public interface WebClipView extends BaseView {
}
