package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a UserBinderViewItem. Only itemId and objectId cross the Parcel, so any other state on the
 * item is not carried.
 */
public class UserBinderViewItem$$Parcelable
implements Parcelable,
ParcelWrapper {
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private UserBinderViewItem userBinder;

    @Override
    public Object getParcel() {
        return this.getUserBinder();
    }

    public UserBinderViewItem$$Parcelable(Parcel parcel) {
        // -1 marks a null item. Any other value means the two ids follow.
        this.userBinder = parcel.readInt() == -1 ? null : UserBinderViewItem$$Parcelable.readFromParcel(parcel);
    }

    public UserBinderViewItem$$Parcelable(UserBinderViewItem userBinderViewItem) {
        this.userBinder = userBinderViewItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads itemId before objectId, the same order writeUserBinder uses.
     */
    private static UserBinderViewItem readFromParcel(Parcel parcel) {
        UserBinderViewItem userBinderViewItem = new UserBinderViewItem();
        userBinderViewItem.setItemId(parcel.readString());
        userBinderViewItem.setObjectId(parcel.readString());
        return userBinderViewItem;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // A null item becomes a lone -1. Otherwise 1 is written, then the two ids.
        if (this.userBinder == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            UserBinderViewItem$$Parcelable.writeUserBinder(this.userBinder, parcel, flags);
        }
    }

    private static void writeUserBinder(UserBinderViewItem userBinderViewItem, Parcel parcel, int flags) {
        parcel.writeString(userBinderViewItem.getItemId());
        parcel.writeString(userBinderViewItem.getObjectId());
    }

    public UserBinderViewItem getUserBinder() {
        return this.userBinder;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public UserBinderViewItem$$Parcelable createFromParcel(Parcel parcel) {
            return new UserBinderViewItem$$Parcelable(parcel);
        }

        @Override
        public UserBinderViewItem$$Parcelable[] newArray(int size) {
            return new UserBinderViewItem$$Parcelable[size];
        }
    }

}
