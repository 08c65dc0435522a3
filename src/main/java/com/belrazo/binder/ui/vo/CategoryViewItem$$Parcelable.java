package com.belrazo.binder.ui.vo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.ParcelWrapper;

/**
 * Wraps a CategoryViewItem. Only itemId and objectId are written, so no other state on the item
 * crosses the Parcel.
 */
public class CategoryViewItem$$Parcelable
implements Parcelable,
ParcelWrapper {
    public static final ParcelCreator CREATOR = new ParcelCreator();
    private CategoryViewItem userCategory;

    @Override
    public Object getParcel() {
        return this.getUserCategory();
    }

    public CategoryViewItem$$Parcelable(Parcel parcel) {
        // -1 means null. Any other int means the ids follow.
        this.userCategory = parcel.readInt() == -1 ? null : CategoryViewItem$$Parcelable.readFromParcel(parcel);
    }

    public CategoryViewItem$$Parcelable(CategoryViewItem categoryViewItem) {
        this.userCategory = categoryViewItem;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * itemId is read first, then objectId, matching writeUserCategory.
     */
    private static CategoryViewItem readFromParcel(Parcel parcel) {
        CategoryViewItem categoryViewItem = new CategoryViewItem();
        categoryViewItem.setItemId(parcel.readString());
        categoryViewItem.setObjectId(parcel.readString());
        return categoryViewItem;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // For null, only the -1 marker is written, with no ids after it.
        if (this.userCategory == null) {
            parcel.writeInt(-1);
        } else {
            parcel.writeInt(1);
            CategoryViewItem$$Parcelable.writeUserCategory(this.userCategory, parcel, flags);
        }
    }

    private static void writeUserCategory(CategoryViewItem categoryViewItem, Parcel parcel, int flags) {
        parcel.writeString(categoryViewItem.getItemId());
        parcel.writeString(categoryViewItem.getObjectId());
    }

    public CategoryViewItem getUserCategory() {
        return this.userCategory;
    }

    public static final class ParcelCreator
    implements Parcelable.Creator {

        @Override
        public CategoryViewItem$$Parcelable createFromParcel(Parcel parcel) {
            return new CategoryViewItem$$Parcelable(parcel);
        }

        @Override
        public CategoryViewItem$$Parcelable[] newArray(int size) {
            return new CategoryViewItem$$Parcelable[size];
        }
    }

}
