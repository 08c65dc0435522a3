package com.belrazo.binder.callback;

/**
 *
 * Told when a user action goes past a limit of the plan (MeetUiSettings'
 * userActionExceededCallback); each call carries the limit.
 *
 */
public interface MeetEventListener {

    /**
     * A binder would have more users than board_users_max.
     */
    public void onBoardUsersExceeded();


    /**
     * The meet ends in remainTime unless the plan is upgraded.
     */
    public void onMeetWillExpire(String meetId, long remainTime, long maxDuration);


    /**
     * The files together reach the cloud storage limit.
     */
    public void onStorageExceeded();


    /**
     * A meet would have more users than session_users_max.
     */
    public void onSessionUsersExceeded(long maxUsers);


    /**
     * The meet reached its longest duration.
     */
    public void onMeetExpired(String meetId, long maxDuration);


    /**
     * A feed is older than the history limit.
     */
    public void onHistoryLimitExceeded(long historyDuration);


    /**
     * A file is larger than client_max_body_size.
     */
    public void onFileSizeExceeded(String name, long maxSize);

}
