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
	public MemberVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public MemberVO$$Parcelable(MemberVO vo) {
		this.vo = vo;
	}

	/**
	 * A null vo is written as the single int -1, with no field data after it.
	 */
	public void writeToParcel(Parcel parcel, int flags) {
		if (vo == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writevo(vo, parcel, flags);
		}
	}

	private MemberVO readvo(Parcel parcel) {
		MemberVO binderMemberVO = new MemberVO();
		binderMemberVO.setItemId(parcel.readString());
		binderMemberVO.setObjectId(parcel.readString());
		return binderMemberVO;
	}

	/**
	 * itemId then objectId. readvo must read them in this same order.
	 */
	private void writevo(MemberVO binderMemberVO, Parcel parcel, int flags) {
		parcel.writeString(binderMemberVO.getItemId());
		parcel.writeString(binderMemberVO.getObjectId());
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

		public MemberVO$$Parcelable createFromParcel(Parcel parcel) {
			return new MemberVO$$Parcelable(parcel);
		}

		public MemberVO$$Parcelable[] newArray(int size) {
			return new MemberVO$$Parcelable[size];
		}
	}

}
