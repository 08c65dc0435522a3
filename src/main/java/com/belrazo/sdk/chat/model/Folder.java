/*
 * An immutable SDK view of one binder folder: name, times, optional parent, and the Folder2 it
 * wraps. Parcelling sends only the Folder2's item id and object id. CREATOR rebuilds a Folder by
 * mapping a new Folder2 that holds those ids through DataMapper.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.Folder2;
import com.belrazo.sdk.chat.impl.DataMapper;

@SuppressWarnings("unused")
public class Folder implements Parcelable {
    private final String name;
    private final long updatedTime;
    private final long createdTime;
    /**
     * May be null; toString handles that case.
     */
    private final Folder parentFolder;

    private final Folder2 binderFolder;

    public Folder(String name, long updatedTime, long createdTime, Folder parentFolder, Folder2 binderFolder) {
        this.name = name;
        this.updatedTime = updatedTime;
        this.createdTime = createdTime;
        this.parentFolder = parentFolder;
        this.binderFolder = binderFolder;
    }

    public String getName() {
        return name;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public Folder getParenetFolder() {
        return parentFolder;
    }

    /**
     * Package-private so that only this package, through FolderModelHelper, can hand the Folder2
     * to the file-folder interactors.
     */
    Folder2 getBinderFolder() {
        return binderFolder;
    }

    /**
     * Reads the two ids in the order writeToParcel wrote them, into a Folder2 that holds nothing
     * else.
     */
    public static final Creator<Folder> CREATOR = new Creator<Folder>() {
        @Override
        public Folder createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            Folder2 binderFolder = new Folder2();
            binderFolder.setItemId(id);
            binderFolder.setObjectId(objectId);
            return DataMapper.mapBinderFolderToFolder(binderFolder);
        }

        @Override
        public Folder[] newArray(int size) {
            return new Folder[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Folder{");
        builder.append(", mName=").append(name);
        builder.append(", mCreatedTime=").append(createdTime);
        builder.append(", mUpdatedTime=").append(updatedTime);
        // Reads parentFolder.name when a parent folder is present.
        builder.append(", mParentFolder=").append(parentFolder == null ? null : parentFolder.name);
        builder.append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Name, times and parent are not written and come back only through DataMapper on unparcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFolder.getItemId());
        dest.writeString(binderFolder.getObjectId());
    }
}
