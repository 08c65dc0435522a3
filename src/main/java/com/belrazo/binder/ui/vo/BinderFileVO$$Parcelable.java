package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFileVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFileVO> {
	public static final BinderFileVOCreator CREATOR = new BinderFileVOCreator();
	private BinderFileVO vo;

	/**
	 * A marker of -1 yields a null vo. Any other value must be followed by all three fields.
	 */
	public BinderFileVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BinderFileVO$$Parcelable(BinderFileVO vo$$0) {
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
	 * Reads signFile, itemId, objectId in the order writevo writes them. A mismatch shifts every
	 * later field into the wrong setter.
	 */
	private BinderFileVO readvo(Parcel parcel$$88) {
		BinderFileVO binderFileVO = new BinderFileVO();
		// Any int other than 1 reads as false. writevo only ever writes 1 or 0.
		binderFileVO.setSignFile(parcel$$88.readInt() == 1);
		binderFileVO.setItemId(parcel$$88.readString());
		binderFileVO.setObjectId(parcel$$88.readString());
		return binderFileVO;
	}

	private void writevo(BinderFileVO binderFileVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeInt(binderFileVO.getSignFile() ? 1 : 0);
		parcel$$89.writeString(binderFileVO.getItemId());
		parcel$$89.writeString(binderFileVO.getObjectId());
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

		public BinderFileVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BinderFileVO$$Parcelable(parcel$$90);
		}

		public BinderFileVO$$Parcelable[] newArray(int size) {
			return new BinderFileVO$$Parcelable[size];
		}
	}

}
