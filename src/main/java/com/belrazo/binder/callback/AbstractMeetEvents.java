package com.belrazo.binder.callback;

/**
 *
 * A listener for receiving notification of meet events.
 *
 */
public abstract class AbstractMeetEvents implements MeetEventListener {

    /**
     * Called to report the meet time.
     *
     * @param timestamp the meet time.
     */
    public abstract void onMeetTime(long timestamp);

    /**
     * Called when an event is dispatched during the meet.
     *
     * @param eventName the name of event.
     * @param timestamp the time of event occur.
     */
    public abstract void onMeetEvent(String eventName, long timestamp);
}
