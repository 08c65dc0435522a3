/*
 * Wraps a BinderTodoVO so it can travel in an Android Parcel. An int marker, -1 for null and 1
 * otherwise, precedes the item id and object id strings. The Parcel constructor reads them back in
 * that order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTodoVO> {
	public static final BinderTodoVOCreator CREATOR = new BinderTodoVOCreator();
	private BinderTodoVO vo;

	public BinderTodoVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BinderTodoVO$$Parcelable(BinderTodoVO vo) {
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

	private BinderTodoVO readvo(Parcel parcel) {
		BinderTodoVO binderTodoVO = new BinderTodoVO();
		binderTodoVO.setItemId(parcel.readString());
		binderTodoVO.setObjectId(parcel.readString());
		return binderTodoVO;
	}

	private void writevo(BinderTodoVO binderTodoVO, Parcel parcel, int flags) {
		parcel.writeString(binderTodoVO.getItemId());
		parcel.writeString(binderTodoVO.getObjectId());
	}

	/**
	 * Returns 0 because the parcel holds only an int and strings, with no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public BinderTodoVO getParcel() {
		// Returns the wrapped value, which is null when the parcel carried the -1 marker.
		return vo;
	}

	public static final class BinderTodoVOCreator implements Parcelable.Creator<BinderTodoVO$$Parcelable> {
		public BinderTodoVOCreator() {
		}

		public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BinderTodoVO$$Parcelable(parcel);
		}

		public BinderTodoVO$$Parcelable[] newArray(int size) {
			return new BinderTodoVO$$Parcelable[size];
		}
	}

}
