/*
 * Wraps an EntityVO so it can travel in an Android Parcel. A leading int is -1 for null and 1 for
 * a value, and a value follows as the item id and object id strings. The Parcel constructor reads
 * these back in the same order, and getParcel returns the result.
 */
package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

public class EntityVO$$Parcelable implements Parcelable, ParcelWrapper<EntityVO> {
	public static final EntityVOCreator CREATOR = new EntityVOCreator();
	private EntityVO vo;

	public EntityVO$$Parcelable(Parcel parcel) {
		vo = parcel.readInt() == -1 ? null : readvo(parcel);
	}

	public EntityVO$$Parcelable(EntityVO vo) {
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

	private EntityVO readvo(Parcel parcel) {
		EntityVO entityVO = new EntityVO();
		entityVO.setItemId(parcel.readString());
		entityVO.setObjectId(parcel.readString());
		return entityVO;
	}

	private void writevo(EntityVO entityVO, Parcel parcel, int flags) {
		parcel.writeString(entityVO.getItemId());
		parcel.writeString(entityVO.getObjectId());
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

		/**
		 * Android calls this when unparceling. It delegates to the Parcel constructor, which reads
		 * the marker and any id strings.
		 */
		public EntityVO$$Parcelable createFromParcel(Parcel parcel) {
			return new EntityVO$$Parcelable(parcel);
		}

		public EntityVO$$Parcelable[] newArray(int size) {
			return new EntityVO$$Parcelable[size];
		}
	}

}
