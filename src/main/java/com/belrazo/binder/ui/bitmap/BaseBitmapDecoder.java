/*
 * Empty abstract base for the bitmap decoder; it holds only a log tag.
 */
package com.belrazo.binder.ui.bitmap;

public abstract class BaseBitmapDecoder {
    private static final String TAG = BaseBitmapDecoder.class.getSimpleName();
}
