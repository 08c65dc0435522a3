package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BizGroupUnitVO$$Parcelable implements Parcelable, ParcelWrapper<BizGroupUnitVO> {
	public static final BizGroupUnitVOCreator CREATOR = new BizGroupUnitVOCreator();
	private BizGroupUnitVO vo;

	/**
	 * Only -1 means null. Any other leading int must be followed by both strings.
	 */
	public BizGroupUnitVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BizGroupUnitVO$$Parcelable(BizGroupUnitVO vo$$0) {
		vo = vo$$0;
	}

	public void writeToParcel(Parcel parcel$$87, int flags) {
		if (vo == null) {
			parcel$$87.writeInt(-1);
		} else {
			parcel$$87.writeInt(1);
			writevo(vo, parcel$$87, flags);
		}
	}

	/**
	 * itemId then objectId, matching writevo. Changing one side without the other swaps the
	 * values.
	 */
	private BizGroupUnitVO readvo(Parcel parcel$$88) {
		BizGroupUnitVO bizGroupUnitVO = new BizGroupUnitVO();
		bizGroupUnitVO.setItemId(parcel$$88.readString());
		bizGroupUnitVO.setObjectId(parcel$$88.readString());
		return bizGroupUnitVO;
	}

	private void writevo(BizGroupUnitVO bizGroupUnitVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(bizGroupUnitVO.getItemId());
		parcel$$89.writeString(bizGroupUnitVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	/**
	 * Null when a null vo was wrapped or a -1 marker was read.
	 */
	public BizGroupUnitVO getParcel() {
		return vo;
	}

	public static final class BizGroupUnitVOCreator implements Parcelable.Creator<BizGroupUnitVO$$Parcelable> {
		public BizGroupUnitVOCreator() {
		}

		public BizGroupUnitVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BizGroupUnitVO$$Parcelable(parcel$$90);
		}

		public BizGroupUnitVO$$Parcelable[] newArray(int size) {
			return new BizGroupUnitVO$$Parcelable[size];
		}
	}

}
