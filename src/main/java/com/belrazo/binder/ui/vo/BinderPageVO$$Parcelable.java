/*
 * Wraps a BinderPageVO so it can travel in an Android Parcel. writeToParcel stores an int marker,
 * -1 for null and 1 otherwise, then the item id and object id strings. The Parcel constructor
 * reads the marker and, when it is not -1, rebuilds the value from the two strings in the same
 * order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO> {
	public static final BinderPageVOCreator CREATOR = new BinderPageVOCreator();
	private BinderPageVO vo;

	public BinderPageVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BinderPageVO$$Parcelable(BinderPageVO vo) {
		this.vo = vo;
	}

	public void writeToParcel(Parcel parcel, int flags) {
		// A null value is still written as a -1 marker so the reader knows to skip the id fields.
		if (vo == null) {
			parcel.writeInt(-1);
		} else {
			parcel.writeInt(1);
			writevo(vo, parcel, flags);
		}
	}

	private BinderPageVO readvo(Parcel parcel) {
		BinderPageVO binderPageVO = new BinderPageVO();
		binderPageVO.setItemId(parcel.readString());
		binderPageVO.setObjectId(parcel.readString());
		return binderPageVO;
	}

	private void writevo(BinderPageVO binderPageVO, Parcel parcel, int flags) {
		parcel.writeString(binderPageVO.getItemId());
		parcel.writeString(binderPageVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BinderPageVO getParcel() {
		return vo;
	}

	public static final class BinderPageVOCreator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
		public BinderPageVOCreator() {
		}

		public BinderPageVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BinderPageVO$$Parcelable(parcel);
		}

		public BinderPageVO$$Parcelable[] newArray(int size) {
			return new BinderPageVO$$Parcelable[size];
		}
	}

}
