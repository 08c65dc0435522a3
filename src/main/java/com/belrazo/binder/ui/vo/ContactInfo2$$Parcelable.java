package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a ContactInfo2 for a Parcel, and a null contact survives the round trip.
 */
public class ContactInfo2$$Parcelable
implements Parcelable,
ParcelWrapper {
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private ContactInfo2 contact;

    @Override
    public Object getParcel() {
        return this.getContact();
    }

    public ContactInfo2$$Parcelable(Parcel parcel) {
        // -1 means null. Anything else means the four fields follow.
        this.contact = parcel.readInt() == -1 ? null : ContactInfo2$$Parcelable.readFromParcel(parcel);
    }

    public ContactInfo2$$Parcelable(ContactInfo2 contactInfo2) {
        this.contact = contactInfo2;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match writeContact: name, invited, phone number, email. Only a stored 1
     * reads back as invited.
     */
    private static ContactInfo2 readFromParcel(Parcel parcel) {
        ContactInfo2 contactInfo2 = new ContactInfo2();
        contactInfo2.setName(parcel.readString());
        contactInfo2.setInvited(parcel.readInt() == 1);
        contactInfo2.setPhoneNum(parcel.readString());
        contactInfo2.setEmail(parcel.readString());
        return contactInfo2;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // For null, only -1 is written, so the reader skips field decoding. Otherwise 1 is written
        // before the fields.
        if (this.contact == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            ContactInfo2$$Parcelable.writeContact(this.contact, parcel, flags);
        }
    }

    private static void writeContact(ContactInfo2 contactInfo2, Parcel parcel, int flags) {
        parcel.writeString(contactInfo2.getName());
        parcel.writeInt(contactInfo2.isInvited() ? 1 : 0);
        parcel.writeString(contactInfo2.getPhoneNum());
        parcel.writeString(contactInfo2.getEmail());
    }

    public ContactInfo2 getContact() {
        return this.contact;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public ContactInfo2$$Parcelable createFromParcel(Parcel parcel) {
            return new ContactInfo2$$Parcelable(parcel);
        }

        @Override
        public ContactInfo2$$Parcelable[] newArray(int size) {
            return new ContactInfo2$$Parcelable[size];
        }
    }

}
