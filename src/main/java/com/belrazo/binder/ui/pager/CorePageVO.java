/*
 * A Parcelable holder of two strings, pageId and objectId, so they can travel between Android
 * components. writeToParcel writes pageId and then objectId, and the Parcel constructor reads them
 * back in that same order. Changing one order without the other swaps the values. CREATOR lets the
 * platform rebuild single instances and arrays.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CorePageVO implements Parcelable {

    private String pageId;
    private String objectId;

    public CorePageVO() {
        super();
    }

    protected CorePageVO(Parcel in) {
        // Reads must follow the order used in writeToParcel; a null string written there comes
        // back as null.
        pageId = in.readString();
        objectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageId);
        dest.writeString(objectId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<CorePageVO> CREATOR = new Parcelable.Creator<CorePageVO>() {
        public CorePageVO createFromParcel(Parcel in) {
            return new CorePageVO(in);
        }

        public CorePageVO[] newArray(int size) {
            return new CorePageVO[size];
        }
    };

    /**
     * @return the pageId
     */
    public String getPageId() {
        return pageId;
    }

    /**
     * @param pageId the pageId to set
     */
    public void setPageId(String pageId) {
        this.pageId = pageId;
    }

    /**
     * @return the objectId
     */
    public String getObjectId() {
        return objectId;
    }

    /**
     * @param objectId the objectId to set
     */
    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

}
