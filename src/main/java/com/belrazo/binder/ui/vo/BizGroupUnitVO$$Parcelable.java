/*
 * Wraps a BizGroupUnitVO so it can travel in an Android Parcel. writeToParcel writes an int
 * marker, -1 for null and 1 otherwise, followed by the item id and object id strings. The Parcel
 * constructor reads the marker and, unless it is -1, rebuilds the value from those strings in the
 * same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupUnitVO> {
	public static final BizGroupUnitVOCreator CREATOR = new BizGroupUnitVOCreator();
	private BizGroupUnitVO vo;

	public BizGroupUnitVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BizGroupUnitVO$$Parcelable(BizGroupUnitVO vo) {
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

	/**
	 * Builds a new BizGroupUnitVO through its no-argument constructor and setters, reading the
	 * item id and then the object id, as writevo wrote them.
	 */
	private BizGroupUnitVO readvo(Parcel parcel) {
		BizGroupUnitVO bizGroupUnitVO = new BizGroupUnitVO();
		bizGroupUnitVO.setItemId(parcel.readString());
		bizGroupUnitVO.setObjectId(parcel.readString());
		return bizGroupUnitVO;
	}

	private void writevo(BizGroupUnitVO bizGroupUnitVO, Parcel parcel, int flags) {
		parcel.writeString(bizGroupUnitVO.getItemId());
		parcel.writeString(bizGroupUnitVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BizGroupUnitVO getParcel() {
		return vo;
	}

	public static final class BizGroupUnitVOCreator implements Parcelable.Creator<BizGroupUnitVO$$Parcelable> {
		public BizGroupUnitVOCreator() {
		}

		public BizGroupUnitVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BizGroupUnitVO$$Parcelable(parcel);
		}

		public BizGroupUnitVO$$Parcelable[] newArray(int size) {
			return new BizGroupUnitVO$$Parcelable[size];
		}
	}

}
