/*
 * Glide model loader that turns a Page2 into an InputStream through PageStreamFetcher. The private
 * constructor leaves the nested factory as the only way to create one.
 */
package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.Page2;

import java.io.InputStream;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;

public class PageModelLoader implements ModelLoader<Page2, InputStream> {

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Page2 page, int width, int height, Options options) {
        // Requested width and height are ignored; the cache key is an ObjectKey wrapping the page
        // object itself.
        return new ModelLoader.LoadData<>(new ObjectKey(page), new PageStreamFetcher(page));
    }

    @Override
    public boolean handles(Page2 page) {
        // Every page is accepted; pages whose thumbnail cannot be loaded fail later in the
        // fetcher.
        return true;
    }

    private PageModelLoader() {
        // disable
    }

    public static class PageModelLoaderFactory implements ModelLoaderFactory<Page2, InputStream> {

        @Override
        public ModelLoader<Page2, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new PageModelLoader();
        }

        @Override
        public void teardown() {
            // nothing to release
        }
    }

}
