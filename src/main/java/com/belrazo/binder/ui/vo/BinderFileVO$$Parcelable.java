/*
 * Wraps a BinderFileVO so it can travel in an Android Parcel. A leading int marks null as -1 and a
 * value as 1. A value then follows as the sign-file flag, the item id and the object id, and the
 * Parcel constructor reads them back in that order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFileVO> {
	/**
	 * Android finds this static CREATOR by name to rebuild wrappers from a Parcel.
	 */
	public static final BinderFileVOCreator CREATOR = new BinderFileVOCreator();
	private BinderFileVO vo;

	public BinderFileVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BinderFileVO$$Parcelable(BinderFileVO vo) {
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

	private BinderFileVO readvo(Parcel parcel) {
		BinderFileVO binderFileVO = new BinderFileVO();
		// The flag is stored as an int: only 1 reads back as true, so a written 0 gives false.
		binderFileVO.setSignFile(parcel.readInt() == 1);
		binderFileVO.setItemId(parcel.readString());
		binderFileVO.setObjectId(parcel.readString());
		return binderFileVO;
	}

	private void writevo(BinderFileVO binderFileVO, Parcel parcel, int flags) {
		parcel.writeInt(binderFileVO.getSignFile() ? 1 : 0);
		parcel.writeString(binderFileVO.getItemId());
		parcel.writeString(binderFileVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BinderFileVO getParcel() {
		return vo;
	}

	public static final class BinderFileVOCreator implements Parcelable.Creator<BinderFileVO$$Parcelable> {
		public BinderFileVOCreator() {
		}

		public BinderFileVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BinderFileVO$$Parcelable(parcel);
		}

		public BinderFileVO$$Parcelable[] newArray(int size) {
			return new BinderFileVO$$Parcelable[size];
		}
	}

}
