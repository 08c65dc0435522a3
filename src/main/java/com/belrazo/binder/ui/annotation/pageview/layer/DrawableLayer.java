package com.belrazo.binder.ui.annotation.pageview.layer;

import com.belrazo.binder.ui.annotation.pageview.transform.StyleSetter;

/**
 * 可绘制的页面图层，支持样式修改，因此继承StyleSetter。
 */
public interface DrawableLayer extends StyleSetter, PageLayer {

}
