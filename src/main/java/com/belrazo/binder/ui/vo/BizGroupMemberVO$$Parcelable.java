package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupMemberVO$$Parcelable implements Parcelable, ParcelWrapper<MemberVO> {
	public static final BizGroupMemberVOCreator CREATOR = new BizGroupMemberVOCreator();
	private MemberVO vo;

	/**
	 * A marker of -1 yields null. Any other value is followed by itemId and objectId.
	 */
	public BizGroupMemberVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BizGroupMemberVO$$Parcelable(MemberVO vo$$0) {
		vo = vo$$0;
	}

	/**
	 * -1 for null, otherwise 1 and then the fields. The reader only checks for -1.
	 */
	public void writeToParcel(Parcel parcel$$87, int flags) {
		if (vo == null) {
			parcel$$87.writeInt(-1);
		} else {
			parcel$$87.writeInt(1);
			writevo(vo, parcel$$87, flags);
		}
	}

	private MemberVO readvo(Parcel parcel$$88) {
		MemberVO bizGroupMemberVO = new MemberVO();
		bizGroupMemberVO.setItemId(parcel$$88.readString());
		bizGroupMemberVO.setObjectId(parcel$$88.readString());
		return bizGroupMemberVO;
	}

	/**
	 * The field order must mirror readvo, or the ids swap.
	 */
	private void writevo(MemberVO bizGroupMemberVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(bizGroupMemberVO.getItemId());
		parcel$$89.writeString(bizGroupMemberVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public MemberVO getParcel() {
		return vo;
	}

	/**
	 * Android finds this through the CREATOR field. newArray only allocates an array of nulls of
	 * the given size.
	 */
	public static final class BizGroupMemberVOCreator implements Parcelable.Creator<BizGroupMemberVO$$Parcelable> {
		public BizGroupMemberVOCreator() {
		}

		public BizGroupMemberVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BizGroupMemberVO$$Parcelable(parcel$$90);
		}

		public BizGroupMemberVO$$Parcelable[] newArray(int size) {
			return new BizGroupMemberVO$$Parcelable[size];
		}
	}

}
