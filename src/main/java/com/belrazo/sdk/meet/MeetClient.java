package com.belrazo.sdk.meet;

import android.graphics.Bitmap;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSessionConfig;

import java.util.List;

/**
 * Methods that take an ApiCallback report their result through it instead of returning it.
 * getMyProfile and getInProgressMeets return their values directly. joinMeet, startMeetWithMeetID
 * and startMeetWithTopic are the ways shown to get a MeetSession.
 */
public interface MeetClient {

    /**
     * Get the user's profile.
     *
     * @return User pojo instance.
     */
    User getMyProfile();

    /**
     * Update the user's profile.
     * @param first_name the first name of user's profile.
     * @param last_name the last name of user's profile.
     * @param avatar the bitmap of the user's avatar
     * @param callback the callback to receive the success or error response.
     */
    void updateMyProfile(String first_name, String last_name, Bitmap avatar, AsyncCallbacks.Callback<Void> callback);

    /**
     * Unlink the account
     * @param callback the callback to receive the success or error response.
     */
    void unlink(AsyncCallbacks.Callback<Void> callback);

    /**
     * List all in-progress Meets.
     * @return list of in-progress Meets.
     */
    List<Meet> getInProgressMeets();

    /**
     * Join the in-progress Meet.
     * @param meetId used to identify the in-progress Meet.
     * @param callback to receive the Meet session if join successfully, or receive the error response.
     */
    void joinMeet(String meetId, AsyncCallbacks.Callback<MeetSession> callback);

    /**
     * Start a new Meet with the specific Meet ID.
     * @param meetId used to identify the Meet.
     * @param callback to receive the Meet session if start successfully, or receive the error response.
     */
    void startMeetWithMeetID(String meetId, AsyncCallbacks.Callback<MeetSession> callback);

    /**
     * Start a new Meet with the specific topic.
     * @param topic the topic of Meet.
     * @param callback to receive the Meet session if start successfully, or receive the error response.
     */
    void startMeetWithTopic(String topic, AsyncCallbacks.Callback<MeetSession> callback);

    /**
     * Set Meet event listener, which is used to receive the Meet event.
     * @param listener the Meet event listener.
     */
    void setMeetEventListener(MeetEventListener listener);

    /**
     * Set Meet session default configurations when starting a new Meet.
     * @param config the default Meet session configurations.
     */
    void setMeetSessionConfig(MeetSessionConfig config);

    /**
     * Notified when a Meet is created or deleted. Both callbacks pass the client that raised the
     * event, so one listener can tell several clients apart.
     */
    interface MeetEventListener {

        /**
         * The callback when a Meet is created.
         * @param client the MeetClient instance.
         * @param meet the created Meet instance.
         */
        public void onMeetCreated(MeetClient client, Meet meet);

        /**
         * The callback when a Meet is deleted.
         * @param client the MeetClient instance.
         * @param meet the deleted Meet instance.
         */
        public void onMeetDeleted(MeetClient client, Meet meet);
    }
}
