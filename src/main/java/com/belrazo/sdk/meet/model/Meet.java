package com.belrazo.sdk.meet.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Userboard;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * Abstraction layer of a meet. Only contain limited information compared with a real meet instance.
 *
 */
public class Meet implements Parcelable {
    /**
     * Fields other than userBinder are not written to a parcel, so an unparcelled Meet gets them
     * only from DataMapper.
     */
    private final String id;
    private final String topic;
    private final User host;
    private final boolean inProgress;
    private final long startTime;
    private final long endTime;
    private final long scheduleStartTime;
    private final long scheduleEndTime;
    private final int participantsCount;
    /**
     * The list passed to the constructor is kept as given and returned as the same reference by
     * getMembers.
     */
    private final List<? extends Object> members;
    private final String meetRecordingUrl;

    /**
     * Holds the item id and object id, which are the only state used by equals and by parcelling.
     */
    private final Userboard userBinder;

    public Meet(String id, String topic, User host, boolean inProgress, long startTime,
                long endTime, long scheduleStartTime, long scheduleEndTime, int participantsCount,
                List<? extends Object> members, String meetRecordingUrl, String objectId,
                String itemId) {
        this.id = id;
        this.topic = topic;
        this.host = host;
        this.inProgress = inProgress;
        this.startTime = startTime;
        this.endTime = endTime;
        this.scheduleStartTime = scheduleStartTime;
        this.scheduleEndTime = scheduleEndTime;
        this.participantsCount = participantsCount;
        this.members = members;
        this.meetRecordingUrl = meetRecordingUrl;
        // Built from itemId and objectId alone; the other constructor arguments never reach the
        // Userboard.
        userBinder = new Userboard();
        userBinder.setItemId(itemId);
        userBinder.setObjectId(objectId);

    }

    /**
     * Get the unique ID of the meet session.
     *
     * @return The unique ID(or URL) of meet session.
     */
    public String getID() {
        return id;
    }

    /**
     * Get the topic(name) of the meet session.
     *
     * @return The topic of meet session.
     */
    public String getTopic() {
        return topic;
    }

    /**
     * Get the host information of the meet session.
     *
     * @return The host of meet session.
     */
    public User getHost() {
        return host;
    }

    /**
     * Get the current meet status.
     *
     * @return true if in progress, or false otherwise.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Get start time of the meet.
     *
     * @return Start time of the meet.
     */
    public long getStartTime() {
        return startTime;
    }

    /**
     * Get end time of the meet.
     *
     * @return End time of the meet.
     */
    public long getEndTime() {
        return endTime;
    }

    /**
     * Get scheduled start time of the future meet.
     *
     * @return Start time of the meet.
     */
    public long getScheduleStartTime() {
        return scheduleStartTime;
    }

    /**
     * Get scheduled end time of the future meet.
     *
     * @return End time of the meet.
     */
    public long getScheduleEndTime() {
        return scheduleEndTime;
    }

    /**
     * Get the participants count of the meet.
     *
     * @return Participants count of the meet.
     */
    public int getParticipantsCount() {
        return participantsCount;
    }

    /**
     * Get the participants of the meet.
     *
     * @return Participants of the meet.
     */
    public List<? extends Object> getMembers() {
        return members;
    }

    /**
     * Get the Meet's recording video url.
     *
     * @return The recording video url of the meet.
     */
    public String getmMeetRecordingUrl() {
        return meetRecordingUrl;
    }

    /**
     * Package-private; code outside this package reaches it through MeetModelHelper.
     */
    Userboard getUserBinder() {
        return userBinder;
    }

    /**
     * Equality depends only on Userboard.equals, so two meets with different topics, times or
     * members can still be equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        if (!(o instanceof Meet)) return false;

        Meet other = (Meet) o;
        return userBinder.equals(other.userBinder);
    }

    @Override
    public int hashCode() {
        return userBinder.hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes only the item id, then the object id; createFromParcel must read them back in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userBinder.getItemId());
        dest.writeString(userBinder.getObjectId());
    }

    public static final Creator<Meet> CREATOR = new Creator<Meet>() {
        @Override
        public Meet createFromParcel(Parcel source) {
            // The first string read is the item id and the second is the object id, matching
            // writeToParcel.
            final String itemID = source.readString();
            final String orgID = source.readString();
            final Userboard userboard = new Userboard();
            userboard.setItemId(itemID);
            userboard.setObjectId(orgID);
            // The Meet is rebuilt through DataMapper from the Userboard, not from fields sent by
            // the writer.
            return DataMapper.mapUserBinderToMeet(userboard);
        }


        @Override
        public Meet[] newArray(int size) {
            return new Meet[size];
        }
    };
}
