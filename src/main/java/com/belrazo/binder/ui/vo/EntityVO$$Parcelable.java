package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable implements Parcelable, ParcelWrapper<EntityVO> {
	public static final EntityVOCreator CREATOR = new EntityVOCreator();
	private EntityVO vo;

	/**
	 * A leading -1 restores a null vo. Otherwise itemId and objectId are read.
	 */
	public EntityVO$$Parcelable(Parcel parcel$$86) {
		vo = parcel$$86.readInt() == -1 ? null : readvo(parcel$$86);
	}

	public EntityVO$$Parcelable(EntityVO vo$$0) {
		vo = vo$$0;
	}

	/**
	 * The marker int precedes the fields: -1 for null, 1 for present.
	 */
	public void writeToParcel(Parcel parcel$$87, int flags) {
		if (vo == null) {
			parcel$$87.writeInt(-1);
		} else {
			parcel$$87.writeInt(1);
			writevo(vo, parcel$$87, flags);
		}
	}

	private EntityVO readvo(Parcel parcel$$88) {
		EntityVO entityVO = new EntityVO();
		entityVO.setItemId(parcel$$88.readString());
		entityVO.setObjectId(parcel$$88.readString());
		return entityVO;
	}

	/**
	 * This order must stay the same as readvo, itemId before objectId.
	 */
	private void writevo(EntityVO entityVO, Parcel parcel$$89, int flags) {
		parcel$$89.writeString(entityVO.getItemId());
		parcel$$89.writeString(entityVO.getObjectId());
	}

	public int describeContents() {
		return 0;
	}

	public EntityVO getParcel() {
		return vo;
	}

	public static final class EntityVOCreator implements Parcelable.Creator<EntityVO$$Parcelable> {
		public EntityVOCreator() {
		}

		public EntityVO$$Parcelable createFromParcel(Parcel parcel$$90) {
			return new EntityVO$$Parcelable(parcel$$90);
		}

		public EntityVO$$Parcelable[] newArray(int size) {
			return new EntityVO$$Parcelable[size];
		}
	}

}
