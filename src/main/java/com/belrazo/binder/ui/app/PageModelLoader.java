package com.belrazo.binder.ui.app;

import com.belrazo.binder.model.entity.Page2;

import java.io.InputStream;

public class PageModelLoader implements com.c.a.c.c.m<Page2, InputStream> {

    @Override
    public com.c.a.c.c.m.a_2<InputStream> a(Page2 page, int width, int height, com.c.a.c.j options) {
        // Each request gets its own PageStreamFetcher for the given page.
        return new com.c.a.c.c.m.a_2<>(com.c.a.h.a_2.a(), new PageStreamFetcher(page));
    }

    @Override
    public boolean a(Page2 page) {
        // Every Page2 is accepted.
        return true;
    }

    /**
     * Private, so only PageModelLoaderFactory creates instances.
     */
    private PageModelLoader() {
        // disable
    }

    public static class PageModelLoaderFactory implements com.c.a.c.c.n<Page2, InputStream> {

        @Override
        public com.c.a.c.c.m<Page2, InputStream> a(com.c.a.c.c.q multiFactory) {
            return new PageModelLoader();
        }
    }

}
