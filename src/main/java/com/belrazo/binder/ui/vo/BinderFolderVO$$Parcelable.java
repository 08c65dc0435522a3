package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFolderVO> {
	public static final BinderFolderVOCreator CREATOR = new BinderFolderVOCreator();
	private BinderFolderVO vo;

	/**
	 * Only -1 is treated as null. Any other leading int means itemId and objectId follow.
	 */
	public BinderFolderVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BinderFolderVO$$Parcelable(BinderFolderVO vo$$0) {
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

	private BinderFolderVO readvo(Parcel parcel$$88) {
		BinderFolderVO binderFolderVO = new BinderFolderVO();
		binderFolderVO.setItemId(parcel$$88.readString());
		binderFolderVO.setObjectId(parcel$$88.readString());
		return binderFolderVO;
	}

	/**
	 * Keep this in step with readvo, itemId before objectId, or the ids come back swapped.
	 */
	private void writevo(BinderFolderVO binderFolderVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(binderFolderVO.getItemId());
		parcel$$89.writeString(binderFolderVO.getObjectId());
	}

	/**
	 * 0 because only an int and strings are written, and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	public BinderFolderVO getParcel() {
		return vo;
	}

	public static final class BinderFolderVOCreator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
		public BinderFolderVOCreator() {
		}

		public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BinderFolderVO$$Parcelable(parcel$$90);
		}

		public BinderFolderVO$$Parcelable[] newArray(int size) {
			return new BinderFolderVO$$Parcelable[size];
		}
	}

}
