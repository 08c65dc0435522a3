package com.belrazo.binder.ui.annotation.pageview.layer;

/**
 * 页面背景层。
 */
public interface PageBackgroundLayer extends PageLayer {
}
