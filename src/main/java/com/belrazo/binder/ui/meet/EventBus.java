/*
 * Wraps one Otto bus in static methods so any code can post events or register subscribers without
 * holding a bus reference. The bus is built with ThreadEnforcer.ANY, so Otto does not limit which
 * thread may post or register. register and unregister keep their own list of subscribers and call
 * the bus only when membership actually changes. The nested event classes share an int id, fixed
 * at construction, and a settable tag, and some add public fields for their data.
 */
package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.Roster;

import java.util.ArrayList;

public final class EventBus {

    /**
     * One instance for the whole process, created when the class loads; every static method goes
     * through it.
     */
    private static final com.squareup.otto.Bus bus = new com.squareup.otto.Bus(com.squareup.otto.ThreadEnforcer.ANY);

    /**
     * Holds each object registered through this class. indexOf compares with equals, so two
     * distinct objects that are equal count as one subscriber.
     */
    private static ArrayList<Object> targets = new ArrayList<Object>();

    private static final com.squareup.otto.Bus getBus() {
        return bus;
    }

    public static void post(Object event) {
        getBus().post(event);
    }

    public static void register(Object object) {
        // A second register of the same object is skipped, so its handlers are attached to the bus
        // once.
        if (targets.indexOf(object) == -1) {
            getBus().register(object);
            targets.add(object);
        }
    }

    public static void unregister(Object object) {
        // Objects never registered here are not passed to the bus, so unregister on them does
        // nothing.
        if (targets.indexOf(object) != -1) {
            getBus().unregister(object);
            targets.remove(object);
        }
    }

    /**
     * Base of every event type below. The id is set only through the constructor and cannot change
     * later; the tag starts null until setTag is called.
     */
    private static class TaggedEvent {
        private int id;
        private Object tag;

        public void setTag(Object obj) {
            this.tag = obj;
        }

        public Object getTag() {
            return this.tag;
        }

        public int getId() {
            return this.id;
        }

        protected TaggedEvent(int id) {
            this.id = id;
        }
    }

    public static class QuadEvent extends TaggedEvent {
        public QuadEvent(int id) {
            super(id);
        }

        public Object first;
        public Object second;
        public Object third;
        public Object fourth;
    };

    public static class FlagEvent extends TaggedEvent {
        public FlagEvent(int id) {
            super(id);
        }
    }

    public static class UserEvent extends TaggedEvent {
        public UserEvent(int id) {
            super(id);
        }

        public Roster meet;
        public Object data;
    }

    public static class PairEvent extends TaggedEvent {
        /**
         * The constructor is protected, so outside this package a PairEvent can be created only
         * through a subclass.
         */
        protected PairEvent(int id) {
            super(id);
        }

        public Object first;
        public Object second;
    }

    public static class PayloadEvent extends TaggedEvent {
        public PayloadEvent(int id) {
            super(id);
        }

        public Object payload;
    }

    public static class StartEvent extends TaggedEvent {
        public StartEvent(int id) {
            super(id);
        }
    }

    public static class StopEvent extends TaggedEvent {
        public StopEvent(int id) {
            super(id);
        }
    }

    public static class SwitchEvent extends TaggedEvent {
        public SwitchEvent(int id) {
            super(id);
        }
    }


}
