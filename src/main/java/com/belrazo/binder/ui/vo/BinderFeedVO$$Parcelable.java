package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderFeedVO$$Parcelable implements Parcelable, ParcelWrapper<BinderFeedVO> {
	public static final BinderFeedVOCreator CREATOR = new BinderFeedVOCreator();
	private BinderFeedVO vo;

	/**
	 * A leading -1 restores a null vo. Any other int counts as present, so itemId and objectId
	 * must follow.
	 */
	public BinderFeedVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BinderFeedVO$$Parcelable(BinderFeedVO vo$$0) {
		vo = vo$$0;
	}

	/**
	 * The marker int comes first: -1 for null, otherwise 1 followed by the fields.
	 */
	public void writeToParcel(Parcel parcel$$87, int flags) {
		if (vo == null) {
			parcel$$87.writeInt(-1);
		} else {
			parcel$$87.writeInt(1);
			writevo(vo, parcel$$87, flags);
		}
	}

	private BinderFeedVO readvo(Parcel parcel$$88) {
		BinderFeedVO binderFeedVO = new BinderFeedVO();
		binderFeedVO.setItemId(parcel$$88.readString());
		binderFeedVO.setObjectId(parcel$$88.readString());
		return binderFeedVO;
	}

	/**
	 * This order must match readvo, itemId before objectId. Reordering only one side swaps the two
	 * ids on read.
	 */
	private void writevo(BinderFeedVO binderFeedVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(binderFeedVO.getItemId());
		parcel$$89.writeString(binderFeedVO.getObjectId());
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

		public BinderFeedVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BinderFeedVO$$Parcelable(parcel$$90);
		}

		public BinderFeedVO$$Parcelable[] newArray(int size) {
			return new BinderFeedVO$$Parcelable[size];
		}
	}

}
