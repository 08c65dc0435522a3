/*
 * Carries a UserTeamVO through an Android Parcel, and Parceler's ParcelWrapper returns it through
 * getParcel. An int marker comes first, -1 for a null team or 1 for a present one, followed by
 * itemId then objectId.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class UserTeamVO$$Parcelable
implements Parcelable,
ParcelWrapper {
    /**
     * Android finds this static CREATOR field to recreate wrappers and arrays of them from a
     * Parcel.
     */
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private UserTeamVO userTeam;

    @Override
    public Object getParcel() {
        return this.getUserTeam();
    }

    public UserTeamVO$$Parcelable(Parcel parcel) {
        // A marker of -1 restores null. Any other value is read as a present team whose two ids
        // follow.
        this.userTeam = parcel.readInt() == -1 ? null : UserTeamVO$$Parcelable.readFromParcel(parcel);
    }

    public UserTeamVO$$Parcelable(UserTeamVO userTeamVO) {
        this.userTeam = userTeamVO;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static UserTeamVO readFromParcel(Parcel parcel) {
        UserTeamVO userTeamVO = new UserTeamVO();
        // The read order of itemId then objectId must match writeUserTeam, or the two ids come
        // back swapped.
        userTeamVO.setItemId(parcel.readString());
        userTeamVO.setObjectId(parcel.readString());
        return userTeamVO;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (this.userTeam == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            UserTeamVO$$Parcelable.writeUserTeam(this.userTeam, parcel, flags);
        }
    }

    private static void writeUserTeam(UserTeamVO userTeamVO, Parcel parcel, int flags) {
        parcel.writeString(userTeamVO.getItemId());
        parcel.writeString(userTeamVO.getObjectId());
    }

    public UserTeamVO getUserTeam() {
        return this.userTeam;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public UserTeamVO$$Parcelable createFromParcel(Parcel parcel) {
            return new UserTeamVO$$Parcelable(parcel);
        }

        @Override
        public UserTeamVO$$Parcelable[] newArray(int size) {
            return new UserTeamVO$$Parcelable[size];
        }
    }

}
