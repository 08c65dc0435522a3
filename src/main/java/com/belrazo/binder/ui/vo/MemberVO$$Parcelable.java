package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class MemberVO$$Parcelable implements Parcelable, ParcelWrapper<MemberVO> {
	public static final BinderMemberVOCreator CREATOR = new BinderMemberVOCreator();
	private MemberVO vo;

	/**
	 * The marker is read before any field. -1 gives a null vo, and anything else leads into
	 * readvo.
	 */
	public MemberVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public MemberVO$$Parcelable(MemberVO vo$$0) {
		vo = vo$$0;
	}

	/**
	 * A null vo is written as the single int -1, with no field data after it.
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
		MemberVO binderMemberVO = new MemberVO();
		binderMemberVO.setItemId(parcel$$88.readString());
		binderMemberVO.setObjectId(parcel$$88.readString());
		return binderMemberVO;
	}

	/**
	 * itemId then objectId. readvo must read them in this same order.
	 */
	private void writevo(MemberVO binderMemberVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(binderMemberVO.getItemId());
		parcel$$89.writeString(binderMemberVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Null when the wrapper was built from a null vo or read a -1 marker.
	 */
	public MemberVO getParcel() {
		return vo;
	}

	public static final class BinderMemberVOCreator implements Parcelable.Creator<MemberVO$$Parcelable> {
		public BinderMemberVOCreator() {
		}

		public MemberVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new MemberVO$$Parcelable(parcel$$90);
		}

		public MemberVO$$Parcelable[] newArray(int size) {
			return new MemberVO$$Parcelable[size];
		}
	}

}
