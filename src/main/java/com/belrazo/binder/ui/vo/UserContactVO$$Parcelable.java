/*
 * Wraps a UserContactVO so it can travel in an Android Parcel, and implements Parceler's
 * ParcelWrapper so getParcel returns the wrapped value. A leading int marks presence: -1 means
 * null, and 1 means itemId and then objectId follow as strings.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserContactVO$$Parcelable
implements Parcelable,
ParcelWrapper {
    /**
     * Android looks up this static CREATOR field to rebuild instances and arrays of this type.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private UserContactVO userContact;

    @Override
    public Object getParcel() {
        return this.getUserContact();
    }

    public UserContactVO$$Parcelable(Parcel parcel) {
        // Any marker other than -1 counts as present, so the 1 written by writeToParcel leads to
        // readFromParcel.
        this.userContact = parcel.readInt() == -1 ? null : UserContactVO$$Parcelable.readFromParcel(parcel);
    }

    public UserContactVO$$Parcelable(UserContactVO userContactVO) {
        this.userContact = userContactVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static UserContactVO readFromParcel(Parcel parcel) {
        UserContactVO userContactVO = new UserContactVO();
        // Strings are read in the order writeUserContact writes them, itemId first. Changing the
        // order on only one side would swap the two ids.
        userContactVO.setItemId(parcel.readString());
        userContactVO.setObjectId(parcel.readString());
        return userContactVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.userContact == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            UserContactVO$$Parcelable.writeUserContact(this.userContact, parcel, flags);
        }
    }

    private static void writeUserContact(UserContactVO userContactVO, Parcel parcel, int flags) {
        parcel.writeString(userContactVO.getItemId());
        parcel.writeString(userContactVO.getObjectId());
    }

    public UserContactVO getUserContact() {
        return this.userContact;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public UserContactVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserContactVO$$Parcelable(parcel);
        }

        @Override
        public UserContactVO$$Parcelable[] newArray(int size) {
            return new UserContactVO$$Parcelable[size];
        }
    }

}
