/*
 * Signature element built on SvgImage. It reports the Signature tool and sign-field type 30, and
 * it highlights with the dim paint rather than a paint of its own.
 */
package com.syvilor.element;

import android.graphics.Paint;

import com.belrazo.binder.ui.annotation.model.AnnotationTool;

public class SignatureShape extends SvgImage {

    @Override
    public AnnotationTool getShapeType() {
        return AnnotationTool.Signature;
    }

    @Override
    protected Paint getHighlightPaint() {
        return getDimPaint();
    }

    @Override
    public int getSignFieldType() {
        return 30;
    }
}
