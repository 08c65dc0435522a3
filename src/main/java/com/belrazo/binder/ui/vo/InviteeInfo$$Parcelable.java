package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps an InviteeInfo so it can cross a Parcel, and the wrapped contact may be null.
 */
public class InviteeInfo$$Parcelable
implements Parcelable,
ParcelWrapper {
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private InviteeInfo contact;

    @Override
    public Object getParcel() {
        return this.getContact();
    }

    public InviteeInfo$$Parcelable(Parcel parcel) {
        // A leading -1 means the contact was null. Any other int means the fields follow.
        this.contact = parcel.readInt() == -1 ? null : InviteeInfo$$Parcelable.readFromParcel(parcel);
    }

    public InviteeInfo$$Parcelable(InviteeInfo inviteeInfo) {
        this.contact = inviteeInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads name, invited flag and email in the order writeContact writes them. Changing one side
     * without the other shifts every later field.
     */
    private static InviteeInfo readFromParcel(Parcel parcel) {
        InviteeInfo inviteeInfo = new InviteeInfo();
        inviteeInfo.setName(parcel.readString());
        inviteeInfo.setInvited(parcel.readInt() == 1);
        inviteeInfo.setEmail(parcel.readString());
        return inviteeInfo;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null contact is written as a lone -1 with no fields after it, which the constructor
        // checks for.
        if (this.contact == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            InviteeInfo$$Parcelable.writeContact(this.contact, parcel, flags);
        }
    }

    private static void writeContact(InviteeInfo inviteeInfo, Parcel parcel, int flags) {
        parcel.writeString(inviteeInfo.getName());
        parcel.writeInt(inviteeInfo.isInvited() ? 1 : 0);
        parcel.writeString(inviteeInfo.getEmail());
    }

    public InviteeInfo getContact() {
        return this.contact;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public InviteeInfo$$Parcelable createFromParcel(Parcel parcel) {
            return new InviteeInfo$$Parcelable(parcel);
        }

        @Override
        public InviteeInfo$$Parcelable[] newArray(int size) {
            return new InviteeInfo$$Parcelable[size];
        }
    }
}
