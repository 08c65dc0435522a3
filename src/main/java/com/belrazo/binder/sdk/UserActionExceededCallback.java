package com.belrazo.binder.sdk;

/**
 * Told by UsageLimits when an action goes past a plan limit; each call carries the limit.
 */
public interface UserActionExceededCallback {
    /**
     * A feed is older than the board history limit (board_history_max).
     */
    void onMeetResume(long maxHistory);

    /**
     * A meet would have more users than session_users_max.
     */
    void onMeetTick(long maxUsers);

    /**
     * A board would have more users than board_users_max.
     */
    void onMeetStart();

    /**
     * A file is larger than client_max_body_size.
     */
    void onMeetResumeNamed(String filePath, long maxSize);

    /**
     * Files together reach user_cloud_max.
     */
    void onMeetEnd();
}
