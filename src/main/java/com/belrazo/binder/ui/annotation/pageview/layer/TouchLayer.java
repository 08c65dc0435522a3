package com.belrazo.binder.ui.annotation.pageview.layer;

/**
 * 拦截触屏事件的层。
 */
public interface TouchLayer extends PageLayer {
}
