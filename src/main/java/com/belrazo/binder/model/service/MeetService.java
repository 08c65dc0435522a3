package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.binder.model.viewmodel.InviteesVO;

import java.util.Collection;
import java.util.List;

/**
 * Meet list subscription and meet changes. In MeetServiceImpl, subscribeMeets is
 * subscribeMeetsInRange(0, 0). A time range is sent only when both times are positive. startTime greater
 * than endTime throws IllegalArgumentException. scheduleMeet also throws it when startTime or
 * endTime is 0 or the topic is rejected. updateMeet, inviteToMeet and declineMeet address the
 * meet by its board id. deleteMeet uses its object id and item id.
 */
public interface MeetService {
    /**
     * Only one listener is kept, and a new one replaces the old. Updates that arrive while it is
     * null are dropped, not queued.
     */
    void setListener(MeetListener listener);

    /**
     * subscribe the user meet list.
     * <p>
     * {@link MeetListener#onMeetsAdded(List)} {@link MeetListener#onMeetsRemoved(List)}
     * {@link MeetListener#onMeetsUpdated(List)} Call onCompleted when request finished.
     *
     * @param callback
     */
    void subscribeMeets(AsyncCallbacks.Callback<Collection<Userboard>> callback);

    /**
     * Subscribe the meet list between startTime and endTime. Cancel the request by calling
     * unsubscribe() manually.
     * <p>
     * {@link MeetListener#onMeetsAdded(List)} {@link MeetListener#onMeetsRemoved(List)}
     * {@link MeetListener#onMeetsUpdated(List)} Call onCompleted when request finished.
     *
     * @param startTime
     * @param endTime
     * @param callback
     */
    void subscribeMeetsInRange(long startTime, long endTime, AsyncCallbacks.Callback<Collection<Userboard>> callback);

    /**
     * cancel current subscribe binders request.
     */
    void unsubscribe();

    /**
     * schedule a meet.
     *
     * @param topic               meet topic
     * @param startTime           meet start time
     * @param endTime             meet end time
     * @param originalBinderId    related binder id
     * @param agenda              meet agenda.
     * @param enableAutoRecording enable auto recording for the meet if true
     * @param rrule               the rrule value of the schedule
     * @param callback            {@link AsyncCallbacks.Callback}
     */
    void scheduleMeet(String topic, long startTime, long endTime, String originalBinderId,
                       String agenda, boolean enableAutoRecording, String rrule,
                       AsyncCallbacks.Callback<Userboard> callback);

    /**
     * update a meet with the specified <topic>, <agenda> and <time> info.
     *
     * @param meet                the meet to be updated
     * @param topic               the new meet topic
     * @param startTime           the new meet start time
     * @param endTime             the new meet end time
     * @param agenda              the new meet agenda
     * @param enableAutoRecord    enable auto recording for the meet if true
     * @param rrule               the new rrule
     * @param callback            {@link AsyncCallbacks.Callback}
     */
    void updateMeet(Userboard meet, String topic, long startTime, long endTime,
                     String agenda, boolean enableAutoRecord, String rrule,
                     AsyncCallbacks.Callback<Userboard> callback);

    /**
     * delete a meet.
     *
     * @param meet     the meet to be deleted.
     * @param callback {@link AsyncCallbacks.Callback}
     */
    void deleteMeet(Userboard meet, AsyncCallbacks.Callback<Userboard> callback);

    /**
     * send invite to a meet.
     *
     * @param meet     the meet to be invited.
     * @param message  the invite message.
     * @param invitees the invitees
     * @param callback {@link AsyncCallbacks.Callback}
     */
    void inviteToMeet(Userboard meet, String message, InviteesVO invitees,
                       AsyncCallbacks.Callback<Void> callback);

    /**
     * decline a meet.
     *
     * @param meet     the meet to be declined.
     * @param callback {@link AsyncCallbacks.Callback}
     */
    void declineMeet(Userboard meet, AsyncCallbacks.Callback<Userboard> callback);

    /**
     * Message listener when meet has changes.
     */
    interface MeetListener {
        /**
         * This callback will be triggered when new meets add to the meet list subscribed.
         *
         * @param meets
         */
        void onMeetsAdded(List<Userboard> meets);

        /**
         * This callback will be triggered when the content of meet subscribed has changed.
         *
         * @param meets
         */
        void onMeetsUpdated(List<Userboard> meets);

        /**
         * This callback will be triggered when meets removed from meet list subscribed.
         *
         * @param meets
         */
        void onMeetsRemoved(List<Userboard> meets);
    }
}
