/*
 * Base class for ReactorEvent types that carry a fixed name for logging, leaving run to
 * subclasses.
 */
package com.belrazo.binder.reactor;

/**
 * Async Event used by Reactor
 *
**/

public abstract class NamedEvent
        implements ReactorEvent {
    protected String name = null;
    protected boolean cancelled = false;
    public NamedEvent(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
