package com.belrazo.binder.model.service;

import com.belrazo.binder.model.entity.Binder2;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Folder2;

import java.util.Map;

/**
 * Creates and uploads files in the binder given to setBinder. A null folder means the root folder.
 * Each call reports the new file, carrying only its item id and the binder's object id.
 */
public interface BinderFileService extends AsyncCallbacks {

    /**
     * Creates an image file from a local image, with its size, thumbnail and original paths.
     *
     * @param folder        The folder to which the file is uploaded. If <code>folder</code> is null,
     *                      root folder will be taken to upload.
     * @param filePath      The absolute path of the image.
     * @param name          The name of the file.
     * @param width         The image width.
     * @param height        The image height.
     * @param thumbnailPath The path of the thumbnail, may be null.
     * @param originalPath  The path of the original image, may be null.
     * @param callback      The callback.
     */
    public void createImageFile(Folder2 folder, String filePath,
                 String name, long width, long height, String thumbnailPath, String originalPath,
                 Callback<BinderFile> callback);

    /**
     * Like createImageFile, but takes key/value tags (a location's) instead of an original path.
     */
    public void createLocationFile(Folder2 folder, String filePath, String name, long width,
           long height, String thumbnailPath, Map<String, String> tags, Callback<BinderFile> callback);

    /**
     * Uploads a local file as it is, after asking for upload ids with generateUploadFileFeed.
     *
     * @param folder     The folder to which the file is uploaded. If <code>folder</code> is null,
     *                   root folder will be taken to upload.
     * @param filePath   The absolute path of the file.
     * @param name       The name of the file.
     * @param callback   The callback.
     */
    public void uploadResourceFile(Folder2 folder, String filePath, String name, Callback<BinderFile> callback);

    /**
     * Creates a web file (a web note) from a local page, with its size and thumbnail.
     */
    public void createWebFile(Folder2 folder, String filePath, String name, int width, int height, String thumbnailPath,
                 Callback<BinderFile> callback);

    /**
     * Creates a video file.
     *
     * @param folder         The folder to which the file is uploaded. If <code>folder</code> is null,
     *                       root folder will be taken to upload.
     * @param filePath       The absolute path of the video.
     * @param name           The name of the file.
     * @param width          The video width.
     * @param height         The video height.
     * @param backgroundPath The path of the first frame.
     * @param thumbnailPath  The path of the thumbnail.
     * @param milliseconds   The length of the video.
     * @param callback       The callback.
     */
    public void createVideoFile(Folder2 folder, String filePath,
        String name, long width, long height, String backgroundPath, String thumbnailPath, long milliseconds,
        Callback<BinderFile> callback);

    /**
     * Same values as createVideoFile, for a recorded clip.
     */
    public void createClipFile(Folder2 folder, String filePath, String name, long width, long height,
                 String backgroundPath, String thumbnailPath, long milliseconds, Callback<BinderFile> callback);

    /**
     * Creates a URL file pointing to url.
     */
    public void createUrlFile(Folder2 folder, String url, String name, Callback<BinderFile> callback);

    /**
     * Creates an empty whiteboard file.
     *
     * @param folder   The folder in which the file is created. If <code>folder</code> is null, root
     *                 folder will be taken.
     * @param width    The whiteboard width.
     * @param height   The whiteboard height.
     * @param name     The name of the file.
     * @param callback The callback.
     */
    public void createWhiteboardFile(Folder2 folder, int width, int height, String name,
                       Callback<BinderFile> callback);

    /**
     * Sets the binder to which the file will be bound.
     *
     * @param binder The binder.
     */
    public void setBinder(Binder2 binder);

    /**
     * Asks the server for an upload feed id and an upload file id and writes them into result.
     *
     * @param result The ids.
     */
    public void generateUploadFileFeed(UploadFeedResult result);

    /**
     * The ids that generateUploadFileFeed fills.
     */
    public class UploadFeedResult {
        /**
         * Public mutable fields with no checks; either one may be null.
         */
        public String uploadId;
        public String uploadFileId;
    }
}
