/*
 * Wraps a BinderFeedVO so it can travel in an Android Parcel. writeToParcel writes an int marker,
 * -1 for a null value and 1 otherwise, followed by the item id and object id strings. The Parcel
 * constructor reads the marker and, unless it is -1, rebuilds the value from the strings in the
 * same order.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFeedVO> {
	public static final BinderFeedVOCreator CREATOR = new BinderFeedVOCreator();
	private BinderFeedVO vo;

	public BinderFeedVO$$Parcelable(Parcel parcel) {
		// Any marker other than -1 counts as present, so the two id strings must follow it in the
		// parcel.
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public BinderFeedVO$$Parcelable(BinderFeedVO vo) {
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

	private BinderFeedVO readvo(Parcel parcel) {
		BinderFeedVO binderFeedVO = new BinderFeedVO();
		binderFeedVO.setItemId(parcel.readString());
		binderFeedVO.setObjectId(parcel.readString());
		return binderFeedVO;
	}

	/**
	 * The write order must stay in step with readvo, since a Parcel holds no field names.
	 */
	private void writevo(BinderFeedVO binderFeedVO, Parcel parcel, int flags) {
		parcel.writeString(binderFeedVO.getItemId());
		parcel.writeString(binderFeedVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BinderFeedVO getParcel() {
		return vo;
	}

	public static final class BinderFeedVOCreator implements Parcelable.Creator<BinderFeedVO$$Parcelable> {
		public BinderFeedVOCreator() {
		}

		public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel) {
			return new BinderFeedVO$$Parcelable(parcel);
		}

		public BinderFeedVO$$Parcelable[] newArray(int size) {
			return new BinderFeedVO$$Parcelable[size];
		}
	}

}
