/*
 * Glide setup that stores each view's request under a fixed tag id and registers loaders that turn
 * Page2 and ThumbnailLoader models into InputStreams, each through its own factory.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.binder.R;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.binder.ui.filebrowser.ThumbnailLoader;

import java.io.InputStream;

public class MXGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide keeps its request on target views under this tag id
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Registry glide) {
        // append places these loaders after any already registered for the same model and data
        // types.
        glide.append(Page2.class, InputStream.class, new PageModelLoader.PageModelLoaderFactory());
        glide.append(ThumbnailLoader.class, InputStream.class,
                new TaskModelLoader.TaskModelLoaderFactory());
    }
}
