package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;

import java.util.Map;

/**
 * Uploads, imports and listings of files in the binder given to setBinder. A null folder means the
 * root folder.
 */
public interface BinderFileService extends AsyncCallbacks {

    /**
     * Uploads a file from local to server with file size.
     *
     * @param folder                   The folder to which the file is uploaded. If <code>folder</code> is null,
     *                                 root folder will be taken to upload.
     * @param filePath                 The absolute path of the file.
     * @param name                     The name of the file.
     * @param size                     The size of the file.
     * @param lastModifiedMilliseconds The modification time of the file.
     * @param sha1                     The sha1 value of the file.
     * @param type                     The type of the file.
     * @param callback                 The callback.
     */
    public void uploadFile(Folder2 folder, String filePath,
                 String name, long size, long lastModifiedMilliseconds, String sha1, String type,
                 Callback<BinderFile> callback);

    /**
     * Unlike uploadFile, this takes a creation time instead of a modification time, has no sha1,
     * and adds a key/value properties map.
     */
    public void uploadFileWithProperties(Folder2 folder, String filePath, String name, long size,
           long createdMilliseconds, String type, Map<String, String> properties, Callback<BinderFile> callback);

    /**
     * Uploads a file from local to server.
     *
     * @param folder     The folder to which the file is uploaded. If <code>folder</code> is null,
     *                   root folder will be taken to upload.
     * @param filePath   The absolute path of the file.
     * @param name       The name of the file.
     * @param callback   The callback.
     */
    public void uploadLocalFile(Folder2 folder, String filePath, String name, Callback<BinderFile> callback);

    /**
     * Takes image width and height plus a type, but no size, time or hash.
     */
    public void uploadImage(Folder2 folder, String filePath, String name, int width, int height, String type,
                 Callback<BinderFile> callback);

    /**
     * Uploads a file from local to server.
     *
     * @param folder            The folder to which the file is uploaded. If <code>folder</code> is null,
     *                          root folder will be taken to upload.
     * @param name              The name of the file.
     * @param filePath          The absolute path of the file.
     * @param size              The size of the file.
     * @param lastModifiedMilliseconds The time of the file.
     * @param sha1              The sha1 value of the file.
     * @param type              The type of the file.
     * @param parentId          The parent id.
     * @param callback          The callback.
     */
    public void importFile(Folder2 folder, String name,
        String filePath, long size, long lastModifiedMilliseconds, String sha1, String type, long parentId,
        Callback<BinderFile> callback);

    /**
     * Same values as importFile in a different order: path before name, a creation time, and the
     * hash passed as shah after type.
     */
    public void uploadFileToParent(Folder2 folder, String filePath, String name, long size, long createTime, String type,
                 String shah, long parentId, Callback<BinderFile> callback);

    /**
     * Import counterpart of uploadLocalFile, taking only the path and name.
     */
    public void importLocalFile(Folder2 folder, String filePath, String name, Callback<BinderFile> callback);

    /**
     * Load file from a folder.
     *  @param folder   The folder to load. If <code>folder</code> is null, root folder will be
     *                  taken to load.
     * @param startFrom The start row.
     * @param limit     The max count returned.
     * @param keyword   The matching keyword.
     * @param handler   The handler to receive notifications.
     */
    public void loadFiles(Folder2 folder, int startFrom, int limit, String keyword,
                       Callback<BinderFile> handler);

    /**
     * Sets the binder to which the file will be bound.
     *
     * @param binder The binder.
     */
    public void setBinder(Binder2 binder);

    /**
     * Sets the file property.
     *
     * @param property The property.
     */
    public void setFileProperty(FileProperty property);

    /**
     * A key/value property of a file.
     */
    public class FileProperty {
        /**
         * Public mutable fields with no checks; either one may be null.
         */
        public String key;
        public String value;
    }
}
