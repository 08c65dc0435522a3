package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<BinderObjectVO> {
	public static final BinderObjectVOCreator CREATOR = new BinderObjectVOCreator();
	private BinderObjectVO vo;

	/**
	 * -1 restores null. Any other int must be followed by all three strings.
	 */
	public BinderObjectVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BinderObjectVO$$Parcelable(BinderObjectVO vo$$0) {
		vo = vo$$0;
	}

	/**
	 * The marker int goes first, -1 for null and 1 otherwise, then the three strings.
	 */
	public void writeToParcel(Parcel parcel$$87, int flags) {
		if (vo == null) {
			parcel$$87.writeInt(-1);
		} else {
			parcel$$87.writeInt(1);
			writevo(vo, parcel$$87, flags);
		}
	}

	/**
	 * Three strings in the order innerObjectId, itemId, objectId, matching writevo. Moving one
	 * sends each value to the wrong setter.
	 */
	private BinderObjectVO readvo(Parcel parcel$$88) {
		BinderObjectVO binderObjectVO = new BinderObjectVO();
		binderObjectVO.setInnerObjectId(parcel$$88.readString());
		binderObjectVO.setItemId(parcel$$88.readString());
		binderObjectVO.setObjectId(parcel$$88.readString());
		return binderObjectVO;
	}

	private void writevo(BinderObjectVO binderObjectVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(binderObjectVO.getInnerObjectId());
		parcel$$89.writeString(binderObjectVO.getItemId());
		parcel$$89.writeString(binderObjectVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BinderObjectVO getParcel() {
		return vo;
	}

	public static final class BinderObjectVOCreator implements Parcelable.Creator<BinderObjectVO$$Parcelable> {
		public BinderObjectVOCreator() {
		}

		public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BinderObjectVO$$Parcelable(parcel$$90);
		}

		public BinderObjectVO$$Parcelable[] newArray(int size) {
			return new BinderObjectVO$$Parcelable[size];
		}
	}

}
