package com.belrazo.binder.ui.calendar;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

import java.util.ArrayList;
import java.util.Date;

/**
 * Parcel wrapper for RepeatEntity. The reader and the writer must use the same field order,
 * because the parcel holds values in sequence with no keys.
 */
public class RepeatEntity$$Parcelable implements Parcelable, ParcelWrapper<RepeatEntity> {
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private RepeatEntity entity$$0;

    public RepeatEntity$$Parcelable(Parcel parcel$$2) {
        RepeatEntity entity$$1;
        // A leading -1 marks a null entity and any other int marks a present one. This matches
        // writeToParcel.
        if (parcel$$2.readInt() == -1) {
            entity$$1 = null;
        } else {
            entity$$1 = readcom_belrazo_binder_ui_calendar_RepeatEntity(parcel$$2);
        }
        entity$$0 = entity$$1;
    }

    public RepeatEntity$$Parcelable(RepeatEntity entity$$2) {
        entity$$0 = entity$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$1, int flags) {
        if (entity$$0 == null) {
            parcel$$1.writeInt(-1);
        } else {
            parcel$$1.writeInt(1);
            writecom_belrazo_binder_ui_calendar_RepeatEntity(entity$$0, parcel$$1, flags);
        }
    }

    /**
     * Reads in the exact order the writer wrote: endDate, endType, the day count and its strings,
     * freqType, interval. Reordering either side shifts every later field.
     */
    private RepeatEntity readcom_belrazo_binder_ui_calendar_RepeatEntity(Parcel parcel$$4) {
        RepeatEntity entity$$3 = new RepeatEntity();
        entity$$3.setEndDate((Date) parcel$$4.readSerializable());
        entity$$3.setEndType(parcel$$4.readInt());
        int count;
        count = parcel$$4.readInt();
        ArrayList<java.lang.String> list$$0;
        // A negative count restores a null list. A count of 0 gives an empty list, so null and
        // empty survive the round trip as different values.
        if (count < 0) {
            list$$0 = null;
        } else {
            list$$0 = new ArrayList<java.lang.String>();
            for (int i = 0; i < count; i++) {
                list$$0.add(parcel$$4.readString());
            }
        }
        entity$$3.setSelectDays(list$$0);
        entity$$3.setFreqType(parcel$$4.readInt());
        entity$$3.setInterval(parcel$$4.readInt());
        return entity$$3;
    }

    private void writecom_belrazo_binder_ui_calendar_RepeatEntity(RepeatEntity entity$$5, Parcel parcel$$5, int flags$$1) {
        parcel$$5.writeSerializable(entity$$5.getEndDate());
        parcel$$5.writeInt(entity$$5.getEndType());
        // -1 stands for a null list. Otherwise the size is written first so the reader knows how
        // many strings follow.
        if (entity$$5.getSelectDays() == null) {
            parcel$$5.writeInt(-1);
        } else {
            parcel$$5.writeInt(entity$$5.getSelectDays().size());
            for (java.lang.String string : entity$$5.getSelectDays()) {
                parcel$$5.writeString(string);
            }
        }
        parcel$$5.writeInt(entity$$5.getFreqType());
        parcel$$5.writeInt(entity$$5.getInterval());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public RepeatEntity getParcel() {
        return entity$$0;
    }

    public static final class ParcelCreator implements Parcelable.Creator<RepeatEntity$$Parcelable> {
        @Override
        public RepeatEntity$$Parcelable createFromParcel(Parcel parcel$$0) {
            return new RepeatEntity$$Parcelable(parcel$$0);
        }

        @Override
        public RepeatEntity$$Parcelable[] newArray(int size) {
            return new RepeatEntity$$Parcelable[size];
        }
    }
}
