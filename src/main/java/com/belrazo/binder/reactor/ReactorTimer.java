package com.belrazo.binder.reactor;

/**
 * ReactorTimer used by Reactor to fire periodically
 *
**/

public abstract class ReactorTimer {
    private static final String TAG = ReactorTimer.class.getSimpleName();
    private long nextFireTime = -1;
    private long interval = -1;
    private int remainingRuns = -1;
    private String name = null;
    /**
     * A negative interval becomes 0, and times <= 0 means repeat forever (-1). The first fire
     * comes one interval after construction, e.g. 15 s after creating a 15000 ms timer.
     */
    public ReactorTimer(String name, long interval, int times) {
        this.name = name;
        this.interval = interval<0?0:interval;
        this.remainingRuns = times<=0?-1:times;
        this.nextFireTime = System.currentTimeMillis();
    }

    int getRemainingRuns() {
        return remainingRuns;
    }

    /**
     * Called only from the reactor loop, which is why the event is posted as a timer event.
     */
    void fire(long ts) {
        if (remainingRuns > 0)
            --remainingRuns;

        // The next fire is measured from the actual fire time, so delays add up. A timer due at
        // 15000 but fired at 15300 next fires at 30300.
        nextFireTime = ts;

        // wrap the runnable and put it in the queue
        ReactorEvent event = new NamedEvent(name) {
            @Override
            public void run() {
                onFire();
            }
        };

        // post it to the queue of Reactor as a timer event,
        // which is expected to be posted from the reactor thread
        Reactor.getInstance().post(event, true);
    }

    long getNextFireTime() {
        return nextFireTime + interval;
    }

    public abstract void onFire();
}
