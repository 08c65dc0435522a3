/*
 * Keeps one process-wide PageViewFactory, creating a PageViewFactoryImpl on first request unless
 * setFactory supplied another.
 */
package com.belrazo.binder.ui.page;

/**
 * This is to hold the singleton PageViewFactory
 */

public class PageViewFactoryHolder {
    private static final String TAG = PageViewFactoryHolder.class.getSimpleName();

    private static PageViewFactory factory;

    private PageViewFactoryHolder() {

    }

    public static PageViewFactory getFactory() {
        if (factory == null) {
            synchronized (PageViewFactoryHolder.class) {
                // Checked again under the lock so that two threads that both saw null do not each
                // create a factory.
                if (factory == null) {
                    factory = new PageViewFactoryImpl();
                }
            }
        }

        return factory;
    }

    public static void setFactory(PageViewFactory factory) {
        // Passing null makes the next getFactory create the default again.
        PageViewFactoryHolder.factory = factory;
    }
}
