/*
 * Image tool drawer that creates plain SvgImage elements and calls pageControl.pickImage whenever
 * a new image is needed.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.syvilor.element.SvgImage;

public class ImageDrawer extends BaseImageDrawer<SvgImage> {

    @Override
    protected SvgImage createElement() {
        return new SvgImage();
    }

    @Override
    protected void requestImage() {
        pageControl.pickImage();
    }

}
