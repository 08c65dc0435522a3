package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.filebrowser.ThumbnailLoader;

import java.io.InputStream;

public class TaskModelLoader implements com.c.a.c.c.m<ThumbnailLoader, InputStream> {

    @Override
    public com.c.a.c.c.m.a_2<InputStream> a(ThumbnailLoader task, int width, int height, com.c.a.c.j options) {
        // Each request gets its own TaskStreamFetcher, so no two requests share a stream.
        return new com.c.a.c.c.m.a_2<>(com.c.a.h.a_2.a(), new TaskStreamFetcher(task));
    }

    @Override
    public boolean a(ThumbnailLoader task) {
        // Every ThumbnailLoader is accepted, null included.
        return true;
    }

    /**
     * Private, so instances come only from TaskModelLoaderFactory.
     */
    private TaskModelLoader() {
        // disable
    }

    public static class TaskModelLoaderFactory implements com.c.a.c.c.n<ThumbnailLoader, InputStream> {

        @Override
        public com.c.a.c.c.m<ThumbnailLoader, InputStream> a(com.c.a.c.c.q multiFactory) {
            return new TaskModelLoader();
        }
    }

}
