package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderTodoVO$$Parcelable implements Parcelable, ParcelWrapper<BinderTodoVO> {
	public static final BinderTodoVOCreator CREATOR = new BinderTodoVOCreator();
	private BinderTodoVO vo;

	/**
	 * -1 restores null. Any other int means two strings follow for readvo.
	 */
	public BinderTodoVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BinderTodoVO$$Parcelable(BinderTodoVO vo$$0) {
		vo = vo$$0;
	}

	/**
	 * The marker is written first so the reader can tell null from present before touching fields.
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
	 * Reads itemId then objectId, the same order as writevo.
	 */
	private BinderTodoVO readvo(Parcel parcel$$88) {
		BinderTodoVO binderTodoVO = new BinderTodoVO();
		binderTodoVO.setItemId(parcel$$88.readString());
		binderTodoVO.setObjectId(parcel$$88.readString());
		return binderTodoVO;
	}

	private void writevo(BinderTodoVO binderTodoVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(binderTodoVO.getItemId());
		parcel$$89.writeString(binderTodoVO.getObjectId());
	}

	/**
	 * 0 because no file descriptors are written.
	 */
	public int describeContents() {
		return 0;
	}

	public BinderTodoVO getParcel() {
		return vo;
	}

	public static final class BinderTodoVOCreator implements Parcelable.Creator<BinderTodoVO$$Parcelable> {
		public BinderTodoVOCreator() {
		}

		public BinderTodoVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BinderTodoVO$$Parcelable(parcel$$90);
		}

		public BinderTodoVO$$Parcelable[] newArray(int size) {
			return new BinderTodoVO$$Parcelable[size];
		}
	}

}
