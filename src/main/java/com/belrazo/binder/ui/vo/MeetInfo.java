/*
 * Holds a meeting's topic, agenda, recurrence rule, start and end dates, and calendar and
 * recording flags, and moves them across Android Parcels. writeToParcel and the Parcel constructor
 * must handle fields in the same order: three strings, then two longs holding the dates as epoch
 * milliseconds, then two ints for the booleans. Android rebuilds instances through CREATOR. The
 * no-argument constructor serves code that fills the fields through setters.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

public class MeetInfo
implements Parcelable {
    private String topic;
    private String agenda;
    private Date startDate;
    private Date endDate;
    private boolean addToCalendar;
    private boolean autoRecording;
    private String rrule;

    public String getRrule() {
        return this.rrule;
    }

    public void setRrule(String rrule) {
        this.rrule = rrule;
    }

    public String getTopic() {
        return this.topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getAgenda() {
        return this.agenda;
    }

    public void setAgenda(String agenda) {
        this.agenda = agenda;
    }

    public Date getStartDate() {
        return this.startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return this.endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public boolean getAddToCalendar() {
        return this.addToCalendar;
    }

    public void setAddToCalendar(boolean addToCalendarEnabled) {
        this.addToCalendar = addToCalendarEnabled;
    }

    public boolean getAutoRecording() {
        return this.autoRecording;
    }

    public void setAutoRecording(boolean autoRecordingEnabled) {
        this.autoRecording = autoRecordingEnabled;
    }

    @Override
    public int describeContents() {
        // Returns 0 because nothing written here is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.topic);
        parcel.writeString(this.agenda);
        parcel.writeString(this.rrule);
        // getTime is called on both dates, so startDate and endDate must be set before the object
        // is written.
        parcel.writeLong(this.startDate.getTime());
        parcel.writeLong(this.endDate.getTime());
        // Booleans travel as ints, 1 for true and 0 for false. The reader treats any nonzero value
        // as true.
        parcel.writeInt(this.addToCalendar ? 1 : 0);
        parcel.writeInt(this.autoRecording ? 1 : 0);
    }

    public static final Parcelable.Creator<MeetInfo> CREATOR = new Parcelable.Creator(){

        @Override
        public MeetInfo createFromParcel(Parcel parcel) {
            return new MeetInfo(parcel);
        }

        @Override
        public MeetInfo[] newArray(int size) {
            return new MeetInfo[size];
        }
    };

    public MeetInfo(Parcel parcel) {
        this.topic = parcel.readString();
        this.agenda = parcel.readString();
        this.rrule = parcel.readString();
        // Each long becomes a Date again, so a start written as 1000 reads back as 1000 ms after
        // the epoch.
        this.startDate = new Date(parcel.readLong());
        this.endDate = new Date(parcel.readLong());
        this.addToCalendar = parcel.readInt() != 0;
        this.autoRecording = parcel.readInt() != 0;
    }

    public MeetInfo() {
    }

}
