/*
 * Lets a RepeatEntity travel through an Android Parcel. writeToParcel writes a presence flag (-1
 * for null, 1 otherwise) and then the fields in a fixed order, and the Parcel constructor reads
 * them back in that same order. The write and read sequences must therefore change together.
 * CREATOR is what Android calls to rebuild the wrapper, and getParcel returns the entity inside
 * it.
 */
package com.belrazo.binder.ui.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

import java.util.ArrayList;
import java.util.Date;

public class RepeatEntity$$Parcelable implements Parcelable, ParcelWrapper<RepeatEntity> {
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private RepeatEntity entity;

    public RepeatEntity$$Parcelable(Parcel parcel) {
        RepeatEntity value;
        if (parcel.readInt() == -1) {
            value = null;
        } else {
            value = readcom_belrazo_binder_ui_calendar_RepeatEntity(parcel);
        }
        entity = value;
    }

    public RepeatEntity$$Parcelable(RepeatEntity entity) {
        this.entity = entity;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        if (entity == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            writecom_belrazo_binder_ui_calendar_RepeatEntity(entity, parcel, flags);
        }
    }

    private RepeatEntity readcom_belrazo_binder_ui_calendar_RepeatEntity(Parcel parcel) {
        RepeatEntity repeatEntity = new RepeatEntity();
        repeatEntity.setEndDate((Date) parcel.readSerializable());
        repeatEntity.setEndType(parcel.readInt());
        // The list is prefixed by its length: -1 restores a null list and 0 an empty one, while a
        // length of 2 is followed by exactly two strings read in order.
        int count = parcel.readInt();
        ArrayList<java.lang.String> selectDays;
        if (count < 0) {
            selectDays = null;
        } else {
            selectDays = new ArrayList<java.lang.String>();
            for (int i = 0; i < count; i++) {
                selectDays.add(parcel.readString());
            }
        }
        repeatEntity.setSelectDays(selectDays);
        repeatEntity.setFreqType(parcel.readInt());
        repeatEntity.setInterval(parcel.readInt());
        return repeatEntity;
    }

    private void writecom_belrazo_binder_ui_calendar_RepeatEntity(RepeatEntity repeatEntity, Parcel parcel, int flags) {
        // The order here (endDate, endType, selectDays, freqType, interval) has to match the read
        // method field for field, or every later value is read from the wrong position.
        parcel.writeSerializable(repeatEntity.getEndDate());
        parcel.writeInt(repeatEntity.getEndType());
        if (repeatEntity.getSelectDays() == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(repeatEntity.getSelectDays().size());
            for (java.lang.String string : repeatEntity.getSelectDays()) {
                parcel.writeString(string);
            }
        }
        parcel.writeInt(repeatEntity.getFreqType());
        parcel.writeInt(repeatEntity.getInterval());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public RepeatEntity getParcel() {
        return entity;
    }

    public static final class ParcelCreator implements Parcelable.Creator<RepeatEntity$$Parcelable> {
        @Override
        public RepeatEntity$$Parcelable createFromParcel(Parcel parcel) {
            return new RepeatEntity$$Parcelable(parcel);
        }

        @Override
        public RepeatEntity$$Parcelable[] newArray(int size) {
            return new RepeatEntity$$Parcelable[size];
        }
    }
}
