/*
 * Image drawer that places a SignatureShape filled from the stored signature file. If no signature
 * path is stored, requestImage opens the signature editor instead of loading an image.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.text.TextUtils;

import com.syvilor.element.SignatureShape;
import com.syvilor.element.SvgImage;

public class SignatureDrawer extends BaseImageDrawer {

    @Override
    protected SvgImage createElement() {
        return createSignatureField();
    }

    protected SignatureShape createSignatureField() {
        return new SignatureShape();
    }

    @Override
    protected void requestImage() {
        String signatureFilePath = pageControl.getSignaturePath();
        if (!TextUtils.isEmpty(signatureFilePath)) {
            loadImage(signatureFilePath);
            notifyChange();
        } else {
            pageControl.editSignature();
        }
    }
}
