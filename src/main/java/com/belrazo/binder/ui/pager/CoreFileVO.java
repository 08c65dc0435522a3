/*
 * A Parcelable holder of two strings, fileId and objectId, so they can travel between Android
 * components. writeToParcel writes fileId and then objectId, and the Parcel constructor reads them
 * back in that same order. Changing one order without the other swaps the values. CREATOR lets the
 * platform rebuild single instances and arrays.
 */
package com.belrazo.binder.ui.pager;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreFileVO implements Parcelable {

    private String fileId;
    private String objectId;

    public CoreFileVO() {
        super();
    }

    protected CoreFileVO(Parcel in) {
        // Reads must follow the order used in writeToParcel; a null string written there comes
        // back as null.
        fileId = in.readString();
        objectId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileId);
        dest.writeString(objectId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Parcelable.Creator<CoreFileVO> CREATOR = new Parcelable.Creator<CoreFileVO>() {
        public CoreFileVO createFromParcel(Parcel in) {
            return new CoreFileVO(in);
        }

        public CoreFileVO[] newArray(int size) {
            return new CoreFileVO[size];
        }
    };

    /**
     * @return the fileId
     */
    public String getFileId() {
        return fileId;
    }

    /**
     * @param fileId the fileId to set
     */
    public void setFileId(String fileId) {
        this.fileId = fileId;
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
