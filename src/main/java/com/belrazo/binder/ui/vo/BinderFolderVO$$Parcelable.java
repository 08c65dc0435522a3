/*
 * Wraps a BinderFolderVO so it can travel in an Android Parcel. writeToParcel stores an int
 * marker, -1 for null and 1 otherwise, then the item id and object id strings. The Parcel
 * constructor reads the same sequence back to rebuild the value, which getParcel returns.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFolderVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFolderVO> {
	public static final BinderFolderVOCreator CREATOR = new BinderFolderVOCreator();
	private BinderFolderVO vo;

	public BinderFolderVO$$Parcelable(Parcel parcel) {
		// A marker of -1 yields a null wrapped value without reading further; any other marker
		// reads the two id strings.
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BinderFolderVO$$Parcelable(BinderFolderVO vo) {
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

	private BinderFolderVO readvo(Parcel parcel) {
		BinderFolderVO binderFolderVO = new BinderFolderVO();
		binderFolderVO.setItemId(parcel.readString());
		binderFolderVO.setObjectId(parcel.readString());
		return binderFolderVO;
	}

	private void writevo(BinderFolderVO binderFolderVO, Parcel parcel, int flags) {
		parcel.writeString(binderFolderVO.getItemId());
		parcel.writeString(binderFolderVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BinderFolderVO getParcel() {
		return vo;
	}

	public static final class BinderFolderVOCreator implements Parcelable.Creator<BinderFolderVO$$Parcelable> {
		public BinderFolderVOCreator() {
		}

		public BinderFolderVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BinderFolderVO$$Parcelable(parcel);
		}

		public BinderFolderVO$$Parcelable[] newArray(int size) {
			return new BinderFolderVO$$Parcelable[size];
		}
	}

}
