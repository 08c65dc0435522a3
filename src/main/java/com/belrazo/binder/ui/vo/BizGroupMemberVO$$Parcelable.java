/*
 * Wraps a MemberVO so it can travel in an Android Parcel. writeToParcel stores an int marker, -1
 * for null and 1 otherwise, then the item id and object id strings. The Parcel constructor reads
 * the marker and rebuilds a MemberVO from the strings in that order, and getParcel returns it.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<MemberVO> {
	/**
	 * Android reads this static CREATOR field to create wrappers and arrays of them.
	 */
	public static final BizGroupMemberVOCreator CREATOR = new BizGroupMemberVOCreator();
	private MemberVO vo;

	public BizGroupMemberVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BizGroupMemberVO$$Parcelable(MemberVO vo) {
		this.vo = vo;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		if (vo == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writevo(vo, parcel, flags);
		}
	}

	private MemberVO readvo(Parcel parcel) {
		MemberVO bizGroupMemberVO = new MemberVO();
		bizGroupMemberVO.setItemId(parcel.readString());
		bizGroupMemberVO.setObjectId(parcel.readString());
		return bizGroupMemberVO;
	}

	private void writevo(MemberVO bizGroupMemberVO, Parcel parcel, int flags) {
		parcel.writeString(bizGroupMemberVO.getItemId());
		parcel.writeString(bizGroupMemberVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public MemberVO getParcel() {
		return vo;
	}

	public static final class BizGroupMemberVOCreator implements Parcelable.Creator<BizGroupMemberVO$$Parcelable> {
		public BizGroupMemberVOCreator() {
		}

		public BizGroupMemberVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BizGroupMemberVO$$Parcelable(parcel);
		}

		/**
		 * The array comes back with size null slots for the caller to fill.
		 */
		public BizGroupMemberVO$$Parcelable[] newArray(int size) {
			return new BizGroupMemberVO$$Parcelable[size];
		}
	}

}
