/*
 * Glide model loader that turns a ThumbnailLoader into an InputStream through TaskStreamFetcher,
 * in the same way PageModelLoader handles Page2. The private constructor leaves the nested factory
 * as the only way to create one.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.filebrowser.ThumbnailLoader;

import java.io.InputStream;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class TaskModelLoader implements ModelLoader<ThumbnailLoader, InputStream> {

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(ThumbnailLoader task, int width, int height, Options options) {
        // Width and height are ignored; the cache key is an ObjectKey wrapping the ThumbnailLoader
        // as given.
        return new ModelLoader.LoadData<>(new ObjectKey(task), new TaskStreamFetcher(task));
    }

    @Override
    public boolean handles(ThumbnailLoader task) {
        // Every ThumbnailLoader is accepted; load failures are reported later by the fetcher.
        return true;
    }

    private TaskModelLoader() {
        // disable
    }

    public static class TaskModelLoaderFactory implements ModelLoaderFactory<ThumbnailLoader, InputStream> {

        @Override
        public ModelLoader<ThumbnailLoader, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new TaskModelLoader();
        }

        @Override
        public void teardown() {
            // nothing to release
        }
    }

}
