package com.belrazo.binder.callback;

/**
 *
 * A listener interface for receiving notification of meet events.
 *
 */
public interface MeetEventListener {

    /**
     * Called when a meet starts.
     */
    public void onMeetStart();


    /**
     * Called with a named event and its start and end time.
     */
    public void onMeetRange(String eventName, long startTime, long endTime);


    /**
     * Called when a meet ends.
     */
    public void onMeetEnd();


    /**
     * Called with the meet time.
     */
    public void onMeetTick(long meetTime);


    /**
     * Called with a named time.
     */
    public void onMeetNamed(String startTimeName, long time);


    /**
     * Called when a meet is resumed.
     */
    public void onMeetResume(long second);


    /**
     * Called when a meet is resumed, with a name.
     */
    public void onMeetResumeNamed(String name, long second);

}
