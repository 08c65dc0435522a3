/*
 * Holds a second process-wide Otto bus, separate from BusProvider's, also not bound to one thread.
 */
package com.belrazo.binder.ui.event;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public final class DefaultBusProvider {
    private final static Bus bus = new Bus(ThreadEnforcer.ANY);

    public static Bus getBus() {
        return bus;
    }
}
