package com.belrazo.binder.reactor;

import com.belrazo.util.Log;

import java.io.IOException;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Reactor singleton for Binder
 *
**/

public class Reactor
        implements Runnable {
    private static final String TAG = Reactor.class.getSimpleName();
    /**
     * Created eagerly at class load, which opens the selector and starts the reactor thread.
     */
    private static Reactor instance = new Reactor();

    // default select timeout 1 second
    private static long defaultSelectTimeout = 1 * 1000;

    private Thread thread = null;

    private Selector selector = null;
    private List<ReactorEvent> pendingEvents = new ArrayList<>();

    private List<ReactorTimer> timers = new ArrayList<>();

    private Reactor() {

        try {
            selector = Selector.open();
        }
        catch (IOException e) {
            Log.e(TAG, e.toString(), e);
        }

        // now create the reactor thread
        thread = new Thread(this, "ReactorThread");
        // A daemon thread, so this endless loop never keeps the JVM alive on its own.
        thread.setDaemon(true);
        // set the thread priority
        thread.setPriority(Thread.NORM_PRIORITY+2);
        thread.start();
    }


    public static Reactor getInstance() {
        return instance;
    }

    public void run() {
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_FOREGROUND);
        //先记录第一次开始的时间
        long lastTime = System.currentTimeMillis();
        long selectTime=0, runTime=0;

        while (true) {

            // The wait is capped at one second, then lowered to the nearest timer's due time. A
            // timer due in 200 ms wakes the loop after about 200 ms.
            long remainingTime = defaultSelectTimeout;

            // get the current system time
            long currentTime = System.currentTimeMillis();
            long ts = currentTime-lastTime;
            // t1 and t2 in the log are the select wait and the event-running time, both from the previous pass.
            if(ts>5*1000)
                Log.e(TAG, "last run is slow, ts="+ts+", t1="+selectTime+", t2="+runTime);
            lastTime = currentTime;

            synchronized (timers) {
                Iterator<ReactorTimer> taskIter = timers.iterator();
                while (taskIter.hasNext()) {
                    ReactorTimer task = taskIter.next();
                    // A fired timer only posts an event. That event runs later in this same pass,
                    // because the queue is drained after select.
                    if (task.getNextFireTime() <=  currentTime) {
                        // time to fire the timer
                        task.fire(currentTime);

                        // Timers built with times <= 0 keep -1 and never reach 0, so they repeat
                        // until unscheduled.
                        if (task.getRemainingRuns() == 0) {
                            // this is the final run
                            // remove the task
                            taskIter.remove();
                        }
                    } else {
                        long timeMillis = task.getNextFireTime()-currentTime;
                        if (timeMillis < remainingTime) {
                            // we will check the timer in the next select wake up
                            remainingTime = timeMillis;
                        }
                    }
                }
            }

            try {
                // Used as a wait that wakeup() can end early. An IOException stops the loop and
                // the thread for good.
                selector.select(remainingTime);
            } catch (IOException e) {
            	Log.e(TAG, e.toString(), e);
                return;
            }

            // from this point we think we are in the Main Thread of Binder
            selectTime=System.currentTimeMillis()-currentTime;

            // run pending events
            ArrayList<ReactorEvent> events = new ArrayList<>();

            // copy all the pending events first
            synchronized (pendingEvents) {
                // Copy and clear under the lock so posters never wait while events run. Events
                // posted during the run are handled on the next pass.
                events.addAll(pendingEvents);
                pendingEvents.clear();
            }

            Iterator<ReactorEvent> eventIter = events.iterator();
            while (eventIter.hasNext()) {
                ReactorEvent event = eventIter.next();
                //耗时超过5秒的，记录一条 ERROR log
                long timeStart = System.currentTimeMillis();
                // run the pending event
                event.run();

                // Any single event taking 5 s or more is logged with its name.
                if (System.currentTimeMillis() - timeStart >= 5*1000)
                    Log.e(TAG, "run event, name="+event.getName());
                eventIter.remove();

            }
            runTime = System.currentTimeMillis() -currentTime-selectTime;
        }
    }

    public void post(ReactorEvent event) {

        // post to the main thread of Binder by default
        post(event, false);
    }

    /**
     * Both branches enqueue the same way. The flag only decides which wrong-thread warning is
     * logged.
     */
    public void post(ReactorEvent event, boolean bTimer) {
        if (bTimer) {
            if (Thread.currentThread() != thread)
                Log.e(TAG, "timer event should always in reactor thread");
            enqueue(event);
        } else {
            if (Thread.currentThread() == thread) {
                // event should always posted to the main thread of Binder
                Log.w(TAG, "posting in reactor thread, event="+event.getName());
            }
            enqueue(event);
        }
    }

    /**
     * wakeup() ends a select in progress. If none is in progress, the next select returns at once,
     * so the event is never left waiting for the timeout.
     */
    private void enqueue(ReactorEvent event) {
        // add the event to the queue now
        synchronized (pendingEvents) {
            pendingEvents.add(event);
        }

        // in case Reactor is waiting, we need to wake it up now
        // but we can't use block call synchronously in different threads
        // so just tell the Reactor to wake up itself, and it will then
        // process the event in event queue
        selector.wakeup();

    }

    /**
     * Scheduling a timer already in the list is ignored. The wakeup makes the loop recompute its
     * wait time with this timer included.
     */
    public void schedule(ReactorTimer task) {
        synchronized (timers) {
            if (timers.contains(task) == false)
                timers.add(task);
        }

        selector.wakeup();
    }

    /**
     * Causes no wakeup. A fire that has already been posted still runs.
     */
    public void unschedule(ReactorTimer task) {
        synchronized (timers) {
            timers.remove(task);
        }
    }
}
