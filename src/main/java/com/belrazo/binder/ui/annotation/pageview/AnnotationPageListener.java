/*
 * Page callback type that adds only StyleSetter's members plus a nested x/y offset listener.
 */
package com.belrazo.binder.ui.annotation.pageview;

import com.belrazo.binder.ui.annotation.pageview.transform.StyleSetter;

/**
 * Callback interface for the Page
 */
public interface AnnotationPageListener extends StyleSetter{

    interface OffsetListener{
        void onOffset(float xOffset, float yOffset);
    }


}
