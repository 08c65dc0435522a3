/*
 * Models a page as a view over its stored properties and derives file, resource, tag and type
 * checks from them. Four download methods each ask for a local path property through
 * requestProperty. Each uses its own private token field so only one request of that kind is
 * outstanding at a time. The resulting paths land in properties read by the matching getters.
 * File, signature file and original resource are built fresh from ids on each call, not cached,
 * and are null when the id is unset.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.PropertyResponseHandler;
import com.belrazo.isdk.json.JsonResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Page2 extends EntityBase {

    /**
     * One token per download kind. A non-empty token means that kind's request has not completed
     * yet.
     */
    private String thumbnailToken;
    private String backgroundToken;
    private String vectorToken;
    private String originalImageToken;

    public String getBinderId() {
        return super.getString("binder_id");
    }

    public int getPageType() {
        return super.getInt("page_type");
    }
    public String getName() {
        return super.getString("name");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     * Built anew on each call, so two calls return distinct objects for the same id.
     */
    public BinderFile getFile() {
        BinderFile file = null;
        String fileId = super.getString("file");
        if(StringUtils.isNotEmpty(fileId)) {
            file = new BinderFile();
            file.setItemId(fileId);
            file.setObjectId(objectId);
        }
        return file;
    }

    /**
     * Reads the same file property as getFile but wraps it as a SignatureFile; the caller picks
     * which view it needs.
     */
    public SignatureFile getSignatureFile() {
        SignatureFile file = null;
        String fileId = super.getString("file");
        if(StringUtils.isNotEmpty(fileId)) {
            file = new SignatureFile();
            file.setItemId(fileId);
            file.setObjectId(objectId);
        }
        return file;
    }

    public String getUrl() {
        return super.getString("url");
    }


    public boolean isServerPage() {
        return super.getBoolean("is_server_page");
    }

    public long getWidth() {
        return super.getLong("width");
    }

    public long getHeight() {
        return super.getLong("height");
    }

    public long getRotate() {
        return super.getLong("rotate");
    }


    public int getElementsCount() {
        return (int)super.getLong("elements_count");
    }

    public boolean hasThumbnail() {
        return super.getBoolean("has_thumbnail");
    }

    public String getThumbnailPath() {
        return super.getString("thumbnail_path");
    }


    public int getCommentsCount() {
        return (int)super.getLong("comments_count");
    }


    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public String getVectorUrl() {
        return super.getString("vector_url");
    }

    public String getVectorPath() {
        return super.getString("vector_path");
    }

    public String getVectorResourceName() {
        return super.getString("vector_resource_name");
    }

    public String getBackgroundPath() {
        return super.getString("background_path");
    }

    public boolean isAnimatedGif() {
        // Example: an original resource whose content_type is image/gif gives true, while
        // image/png or an unset original_resource id gives false.
        Resource originalResource = getOriginalResource();
        return originalResource != null && StringUtils.equals("image/gif", originalResource.getContentType());
    }

    public boolean isOriginalImageExist() {
        return super.getBoolean("original_image_exist");
    }

    /**
     * thumbnailToken works as an in-flight marker. It holds a fresh UUID sent as the property value
     * and goes back to null only on a completed response, so the check above gates repeat calls.
     * If no completed response arrives, later calls send nothing. The field is separate from the
     * "thumbnail_path" property that getThumbnailPath reads.
     */
    public void downloadThumbnail(final EntityBase.ChangeListener callback) {
        if(StringUtils.isEmpty(thumbnailToken)) {
            thumbnailToken = UUID.randomUUID().toString();
            super.requestProperty("thumbnail_path", thumbnailToken, new PropertyResponseHandler("thumbnail_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    // super.onResponse runs for every response, completed or not; only completion
                    // clears the token.
                    if(response.isCompleted()) {
                        thumbnailToken = null;
                    }
                }
            });
        }
    }

    /**
     * Same in-flight marker pattern as downloadThumbnail, using backgroundToken.
     */
    public void downloadBackground(final EntityBase.ChangeListener callback) {
        if(StringUtils.isEmpty(backgroundToken)) {
            backgroundToken = UUID.randomUUID().toString();
            super.requestProperty("background_path", backgroundToken, new PropertyResponseHandler("background_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if(response.isCompleted()) {
                        backgroundToken = null;
                    }
                }
            });
        }
    }

    /**
     * Same in-flight marker pattern as downloadThumbnail, using vectorToken.
     */
    public void downloadVector(final EntityBase.ChangeListener callback) {
        if(StringUtils.isEmpty(vectorToken)) {
            vectorToken = UUID.randomUUID().toString();
            super.requestProperty("vector_path", vectorToken, new PropertyResponseHandler("vector_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if(response.isCompleted()) {
                        vectorToken = null;
                    }
                }
            });
        }
    }

    public boolean hasOriginalImage() {
        return super.getBoolean("has_original_image");
    }

    /**
     * Same in-flight marker pattern as downloadThumbnail, using originalImageToken.
     */
    public void downloadOriginalImage(final EntityBase.ChangeListener callback) {
        if(StringUtils.isEmpty(originalImageToken)) {
            originalImageToken = UUID.randomUUID().toString();
            super.requestProperty("original_image_path", originalImageToken, new PropertyResponseHandler("original_image_path", callback) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if(response.isCompleted()) {
                        originalImageToken = null;
                    }
                }
            });
        }
    }

    public String getOriginalResourceName() {
        return super.getString("original_resource_name");
    }

    /**
     * A new Resource per call with this page's objectId. isAnimatedGif relies on this returning
     * null when original_resource is unset.
     */
    public Resource getOriginalResource() {
        Resource resource = null;
        String resourceId = super.getString("original_resource");
        if(StringUtils.isNotEmpty(resourceId)) {
            resource = new Resource();
            resource.setItemId(resourceId);
            resource.setObjectId(objectId);
        }
        return resource;
    }

    /**
     * Parses page_tags as a JSON object and copies each key with its string value, so
     * {"color":"red"} gives color=red. Empty or unset text gives an empty map. On a JSONException
     * the stack trace is printed and the map keeps only the entries put before the throw.
     */
    public Map<String, String> getPageTags() {
        Map<String, String> tagMap = new HashMap<>();
        String pageTags = super.getString("page_tags");
        if (!StringUtils.isEmpty(pageTags)) {
            try {
                JSONObject tagObj = new JSONObject(pageTags);
                if(tagObj != null) {
                    Iterator<String> it = tagObj.keys();
                    if(it != null) {
                        while (it.hasNext()) {
                            String key = it.next();
                            tagMap.put(key, tagObj.getString(key));
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return tagMap;
    }

    public boolean hasVisualContent() {
        boolean visualContent;
        // Types 30, 40 and 70 count as visual; every other type does not, including 80 for sketch
        // pages. Example: type 40 gives true and 80 gives false.
        switch (getPageType()) {
            case 30:
            case 40:
            case 70:
                visualContent = true;
                break;
            default:
                visualContent = false;
                break;
        }
        return visualContent;
    }

    public boolean isSketchPage() {
        return 80 == getPageType();
    }

    public boolean hasElements() {
        return getElementsCount() > 0;
    }


    public long getSequence() {
        return super.getLong("sequence");
    }

    public long getThumbnailId() {
        return super.getLong("thumbnail");
    }

    public long getBackgroundId() {
        return super.getLong("background");
    }

    public long getVectorId() {
        return super.getLong("vector");
    }

    @Override
    public String toString() {
        // Example suffix: pageType=40 size=(800:600).
        return  super.toString() + " pageType=" + getPageType() + " size=(" + getWidth() + ":" + getHeight() + ")";
    }

    /**
     * Pages of one file share the file's item id.
     */
    public String getUniqueId() {
        BinderFile file = getFile();
        return file != null ? file.getItemId() : null;
    }

    public String getFileName() {
        BinderFile file = getFile();
        // Null when the page has no file id.
        return file != null ? file.getName() : null;
    }

    public String getBinderName() {
        // Looks up the name in the SDK under this page's objectId with an empty item id. Returns
        // null when sdk is unset.
        return sdk != null ? sdk.getString(objectId, "", "name") : null;
    }

    /**
     * The local path of the page's original resource, filled by downloadOriginalImage().
     */
    public String getResourcePath() {
        return super.getString("original_image_path");
    }

    /**
     * Video (30) and audio (70) pages can be played.
     */
    public boolean isPlayable() {
        int type = getPageType();
        return type == 30 || type == 70;
    }

    public boolean isRotationDisabled() {
        return super.getBoolean("is_rotation_disabled");
    }

    public boolean isLocked() {
        return false;
    }

    public boolean canModify() {
        // Since isLocked always returns false, this reduces to not deleted.
        return !isLocked() && !isDeleted();
    }
}
