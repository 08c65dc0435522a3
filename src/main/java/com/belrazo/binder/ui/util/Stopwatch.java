/*
 * Counts elapsed time from a SystemClock.elapsedRealtime base and pushes hours, minutes and
 * seconds to a TimeListener. While it runs, tickHandler posts itself a TICK_WHAT message every
 * 1000 ms to recompute. start and stop only flip isRunning, and updateRunState acts on a change
 * against lastRunning, so a repeated start does not queue duplicate ticks. The Handler binds to
 * the Looper of the thread that creates the Stopwatch, which is also where listener callbacks from
 * ticks run.
 */
package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

public class Stopwatch
{
    public interface TimeListener
    {
        void onTimeChanged(long hours, long minutes, long seconds);
    }
    private static final String TAG = Stopwatch.class.getSimpleName();
    
    private long startTime;
    private String format;
    private Object[] formatArgs = new Object[1];
    private StringBuilder formatBuilder;
    private StringBuilder timeBuilder = new StringBuilder(8);
    private TimeListener listener;
    private boolean isRunning;
    private boolean lastRunning;
    private long hours;
    private long minutes;
    private long seconds;
    
    private static final int TICK_WHAT = 2;
    
    private Stopwatch()
    {
        setFormat(null);
        // A new instance has its base at now, so it reports 0:0:0.
        resetBase();
    }
    
    public static Stopwatch create()
    {
        return new Stopwatch();
    }
    
    private void resetBase()
    {
        startTime = SystemClock.elapsedRealtime();
        updateElapsed(startTime);
    }
    
    public void setListener(TimeListener listener)
    {
        // Pushes the current values at once, so a newly set listener does not wait for the next
        // tick.
        this.listener = listener;
        if (this.listener != null)
        {
            this.listener.onTimeChanged(hours, minutes, seconds);
        }
    }
    
    public void setFormat(String s)
    {
        format = s;
        if ((format != null) && (formatBuilder == null))
        {
            formatBuilder = new StringBuilder(format.length() * 2);
        }
    }
    
    public void setStartTime(long base)
    {
        startTime = base;
        updateElapsed(SystemClock.elapsedRealtime());
    }
    
    public long getStartTime()
    {
        return startTime;
    }
    
    public void start()
    {
        isRunning = true;
        updateRunState();
    }
    
    public void stop()
    {
        isRunning = false;
        updateRunState();
    }
    
    /**
     * Moves the base to now before stopping, so the listener's last report is 0, 0, 0.
     */
    public void stopAndReset()
    {
        setStartTime(SystemClock.elapsedRealtime());
        stop();
    }
    
    private synchronized void updateElapsed(long now)
    {
        // Integer division drops partial seconds, so 1,999 ms counts as 1 second.
        long seconds = (now - startTime) / 1000;
        splitElapsed(seconds);
    }
    
    /**
     * For example, 3,725 seconds gives 1 hour, leaving 125 seconds, which gives 2 minutes and 5
     * seconds.
     */
    private void splitElapsed(long elapsedSeconds)
    {
        hours = minutes = seconds = 0;
        if (elapsedSeconds >= 3600)
        {
            hours = elapsedSeconds / 3600;
            elapsedSeconds -= hours * 3600;
        }
        if (elapsedSeconds >= 60)
        {
            minutes = elapsedSeconds / 60;
            elapsedSeconds -= minutes * 60;
        }
        seconds = elapsedSeconds;
        if (listener != null)
        {
            listener.onTimeChanged(hours, minutes, seconds);
        }
    }
    
    private void updateRunState()
    {
        boolean running = isRunning;
        // Only a real transition schedules or cancels ticks. A second start() while running is
        // ignored.
        if (running != lastRunning)
        {
            if (running)
            {
                updateElapsed(SystemClock.elapsedRealtime());
                // The first tick arrives one second after the immediate update.
                tickHandler.sendMessageDelayed(Message.obtain(tickHandler, TICK_WHAT), 1000);
            }
            else
            {
                tickHandler.removeMessages(TICK_WHAT);
            }
            lastRunning = running;
        }
    }
    
    private Handler tickHandler = new Handler()
    {
        @Override
        public void handleMessage(Message m)
        {
            // Checking lastRunning stops the chain if stop() ran while a message was already being
            // handled.
            if (lastRunning)
            {
                updateElapsed(SystemClock.elapsedRealtime());
                sendMessageDelayed(Message.obtain(this, TICK_WHAT), 1000);
            }
        }
    };
}
