package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class BinderPageVO$$Parcelable implements Parcelable, ParcelWrapper<BinderPageVO> {
	public static final BinderPageVOCreator CREATOR = new BinderPageVOCreator();
	private BinderPageVO vo;

	/**
	 * A leading -1 gives a null vo. Any other value is followed by itemId and objectId.
	 */
	public BinderPageVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public BinderPageVO$$Parcelable(BinderPageVO vo$$0) {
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

	private BinderPageVO readvo(Parcel parcel$$88) {
		BinderPageVO binderPageVO = new BinderPageVO();
		binderPageVO.setItemId(parcel$$88.readString());
		binderPageVO.setObjectId(parcel$$88.readString());
		return binderPageVO;
	}

	/**
	 * The order must match readvo, or itemId and objectId trade places on read.
	 */
	private void writevo(BinderPageVO binderPageVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(binderPageVO.getItemId());
		parcel$$89.writeString(binderPageVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public BinderPageVO getParcel() {
		return vo;
	}

	/**
	 * Android rebuilds the wrapper through the public static CREATOR field. createFromParcel hands
	 * the parcel to the reading constructor.
	 */
	public static final class BinderPageVOCreator implements Parcelable.Creator<BinderPageVO$$Parcelable> {
		public BinderPageVOCreator() {
		}

		public BinderPageVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new BinderPageVO$$Parcelable(parcel$$90);
		}

		public BinderPageVO$$Parcelable[] newArray(int size) {
			return new BinderPageVO$$Parcelable[size];
		}
	}

}
