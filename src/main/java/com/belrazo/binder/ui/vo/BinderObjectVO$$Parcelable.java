/*
 * Wraps a BinderObjectVO so it can travel in an Android Parcel. A leading int is -1 for null and 1
 * for a value. A value follows as three strings, the inner object id, item id and object id, which
 * the Parcel constructor reads back in that same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderObjectVO$$Parcelable implements Parcelable, ParcelWrapper<BinderObjectVO> {
	public static final BinderObjectVOCreator CREATOR = new BinderObjectVOCreator();
	private BinderObjectVO vo;

	public BinderObjectVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BinderObjectVO$$Parcelable(BinderObjectVO vo) {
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

	private BinderObjectVO readvo(Parcel parcel) {
		BinderObjectVO binderObjectVO = new BinderObjectVO();
		binderObjectVO.setInnerObjectId(parcel.readString());
		binderObjectVO.setItemId(parcel.readString());
		binderObjectVO.setObjectId(parcel.readString());
		return binderObjectVO;
	}

	/**
	 * This field order is the wire format. Reordering it without changing readvo would swap ids on
	 * read, for example putting the item id into the inner object id.
	 */
	private void writevo(BinderObjectVO binderObjectVO, Parcel parcel, int flags) {
		parcel.writeString(binderObjectVO.getInnerObjectId());
		parcel.writeString(binderObjectVO.getItemId());
		parcel.writeString(binderObjectVO.getObjectId());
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

		public BinderObjectVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BinderObjectVO$$Parcelable(parcel);
		}

		public BinderObjectVO$$Parcelable[] newArray(int size) {
			return new BinderObjectVO$$Parcelable[size];
		}
	}

}
