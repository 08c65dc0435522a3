package com.belrazo.binder.sdk;

/**
 * A UserActionExceededCallback that also hears about meet limits.
 */
public interface MeetActionExceededCallback extends UserActionExceededCallback {
    /**
     * A scheduled meet is longer than meet_duration_max.
     */
    void onMeetTime(long maxDuration);

    /**
     * A meet that another user hosts (digitId) is full.
     */
    void onMeetEvent(String digitId, long maxUsers);
}
