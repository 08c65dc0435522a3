/*
 * An immutable SDK view of one binder file: name, times and parent Folder, plus the BinderFile it
 * was mapped from. fetchThumbnail works through the file's first page, and parcelling keeps only
 * the file's item id and object id. CREATOR rebuilds a File by putting those two ids into a new
 * BinderFile and running it through DataMapper.
 */
package com.belrazo.sdk.chat.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Page2;
import com.belrazo.sdk.chat.impl.DataMapper;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.util.Log;

@SuppressWarnings("unused")
public class File implements Parcelable {
    private final String TAG = File.class.getSimpleName();
    private final String name;
    private final long updatedTime;
    private final long createdTime;
    private final Folder folder;

    /**
     * Kept for thumbnail lookup and as the source of the two ids written by writeToParcel.
     */
    private final BinderFile binderFile;

    public File(String name, long updatedTime, long createdTime, Folder folder, BinderFile binderFile) {
        this.name = name;
        this.updatedTime = updatedTime;
        this.createdTime = createdTime;
        this.folder = folder;
        this.binderFile = binderFile;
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

    public Folder getFolder() {
        return folder;
    }

    /**
     * When the file has no first page, apiCallback is never called. On a download failure the
     * error is only logged and apiCallback gets no call either; progress events are ignored.
     */
    public void fetchThumbnail(final AsyncCallbacks.Callback<String> apiCallback) {
        Log.i(TAG, "fetchThumbnail() called with callback ={}", apiCallback);
        Page2 page = binderFile.getFirstPage();
        if (page != null)
            page.downloadThumbnail(new EntityBase.ChangeListener() {
                @Override
                public void onPropertyLoaded(String action, String source) {
                    Log.i(TAG, "fetchThumbnail success with path = {}", source);
                    apiCallback.onCompleted(source);
                }

                @Override
                public void onPropertyFailed(String action, int errorCode, String errorMessage) {
                    Log.e(TAG, "fetchThumbnail failed with errorCode = {}, errorMessage = {}",
                            errorCode, errorMessage);
                }

                @Override
                public void onPropertyProgress(String action, long newValue, long oldValue) {

                }
            });
    }

    /**
     * Builds a BinderFile that holds only the two ids read in the order writeToParcel wrote them.
     * Every other field of the result comes from what DataMapper produces for that bare entity.
     */
    public static final Creator<File> CREATOR = new Creator<File>() {
        @Override
        public File createFromParcel(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            BinderFile binderFile = new BinderFile();
            binderFile.setItemId(id);
            binderFile.setObjectId(objectId);
            return DataMapper.mapBinderFileToFile(binderFile);
        }

        @Override
        public File[] newArray(int size) {
            return new File[size];
        }
    };

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("File{");
        builder.append(", mName=").append(name);
        builder.append(", mCreatedTime=").append(createdTime);
        builder.append(", mUpdatedTime=").append(updatedTime);
        // Dereferences folder, so this assumes the file was given a parent folder.
        builder.append(", mFolder=").append(folder.getName());
        builder.append('}');
        return builder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the item id and the object id travel; the order must match the reads in CREATOR.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getItemId());
        dest.writeString(binderFile.getObjectId());
    }
}
