/*
 * Lets a UserObjectVO cross an Android Parcel, and exposes it through Parceler's ParcelWrapper via
 * getParcel. The payload is an int marker, -1 for null or 1 for present, followed by itemId and
 * objectId when present.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserObjectVO$$Parcelable
implements Parcelable,
ParcelWrapper {
    /**
     * Android reads this static CREATOR field when it unparcels this type or allocates arrays of
     * it.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private UserObjectVO userObject;

    @Override
    public Object getParcel() {
        return this.getUserObject();
    }

    public UserObjectVO$$Parcelable(Parcel parcel) {
        // Only -1 yields null. Any other marker, including the 1 written below, makes the
        // constructor read the two id strings.
        this.userObject = parcel.readInt() == -1 ? null : UserObjectVO$$Parcelable.readFromParcel(parcel);
    }

    public UserObjectVO$$Parcelable(UserObjectVO userObjectVO) {
        this.userObject = userObjectVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static UserObjectVO readFromParcel(Parcel parcel) {
        UserObjectVO userObjectVO = new UserObjectVO();
        // itemId is read before objectId, matching writeUserObject. Both sides must keep this
        // order or the ids swap.
        userObjectVO.setItemId(parcel.readString());
        userObjectVO.setObjectId(parcel.readString());
        return userObjectVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.userObject == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            UserObjectVO$$Parcelable.writeUserObject(this.userObject, parcel, flags);
        }
    }

    private static void writeUserObject(UserObjectVO userObjectVO, Parcel parcel, int flags) {
        parcel.writeString(userObjectVO.getItemId());
        parcel.writeString(userObjectVO.getObjectId());
    }

    public UserObjectVO getUserObject() {
        return this.userObject;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public UserObjectVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserObjectVO$$Parcelable(parcel);
        }

        @Override
        public UserObjectVO$$Parcelable[] newArray(int size) {
            return new UserObjectVO$$Parcelable[size];
        }
    }

}
