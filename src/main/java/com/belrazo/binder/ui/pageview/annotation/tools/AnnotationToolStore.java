/*
 * Contract for loading and saving the tool list; attach supplies the context, and release drops
 * it.
 */
package com.belrazo.binder.ui.pageview.annotation.tools;

import android.content.Context;

import com.belrazo.binder.model.service.AsyncCallbacks;

import java.util.List;

public interface AnnotationToolStore extends AsyncCallbacks {

    void attach(Context context);

    List<AnnotationTool> loadTools();

    void saveTools(List<AnnotationTool> tools);

    void release();

}
