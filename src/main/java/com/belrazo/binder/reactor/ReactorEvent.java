package com.belrazo.binder.reactor;

/**
 * Async Event used by Reactor
 *
**/

public interface ReactorEvent {
    /**
     * run the event on Reactor thread
     */
    public void run();

    /**
     * get the name of this event
     * @return the event name
     */
    public String getName();
}
