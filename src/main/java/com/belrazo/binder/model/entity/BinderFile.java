/*
 * Exposes a binder file's stored properties through the EntityBase typed getters, and builds light
 * reference objects for its first page, parent folder and original resource. Each reference object
 * carries only an item id and this file's object id. Each reference getter caches one object per
 * field and rebuilds it only when the stored id changes. The page list is fetched by sending a
 * RETRIEVE_LIST request through the SDK. Upload status and progress are local fields that callers
 * set; they are never read from stored data, and they drive getProgressPercent and isUploaded.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.io.FilenameUtils;
public class BinderFile extends EntityBase {

    /**
     * Cached reference objects. Each getter rebuilds its object when the stored id changes and
     * sets it to null when the id is empty.
     */
    private Page2 firstPage;
    private Resource originalResource;
    private Folder2 parent;    // may be null

    /**
     * Falls back to the first page's name when the stored name is null or empty. A file with
     * neither a name nor a first page returns the stored value as is.
     */
    public String getName() {
        String name = super.getString("name");
        if (StringUtils.isEmpty(name)) {
            Page2 page = getFirstPage();
            if (page != null) {
                name = page.getName();
            }
        }
        return name;
    }

    /**
     * Sends a RETRIEVE_LIST request for the pages property and returns the list right after
     * sending. Entries are added only when the handler runs with a SUCCESS result, so any other
     * result leaves the list empty.
     */
    public List<Page2> getPages(){
        final List<Page2> pages = new ArrayList<>();
        // prepare a request
        String requestId = UUID.randomUUID().toString();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(requestId);
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("property", "pages");
        // send request and set handler
        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    List<JsonData> values = response.getData().getDataList("pages");
                    for(JsonData item: values){
                        // Null entries in the response list are skipped rather than turned into
                        // pages.
                        if(item != null){
                            String id = item.getString("id");
                            Page2 page = new Page2();
                            page.setItemId(id);
                            // Pages take this file's object id, so they resolve in the same object
                            // as the file.
                            page.setObjectId(objectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public int getPageCount() {
        return (int) super.getLong("page_count");
    }

    public Page2 getFirstPage() {
        String itemId = super.getString("first_page");
        if (!StringUtils.isEmpty(itemId)) {
            // Keeping the existing object while the id is unchanged gives callers the same
            // instance across calls; a different stored id replaces it.
            if (firstPage == null || !StringUtils.equals(itemId, firstPage.getItemId())) {
                firstPage = new Page2();
                firstPage.setItemId(itemId);
                firstPage.setObjectId(objectId);
            }
        } else {
            firstPage = null;
        }
        return firstPage;
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public Folder2 getParent() {
        String itemId = super.getString("parent");
        if (!StringUtils.isEmpty(itemId)) {
            if (parent == null || !StringUtils.equals(parent.getItemId(), itemId)) {
                parent = new Folder2();
                parent.setItemId(itemId);
                parent.setObjectId(objectId);
            }
        } else {
            parent = null;
        }
        return parent;
    }

    /**
     * Gets the extension of the file.
     *
     * @return the extension of the file, or <code>null</code> if not applicable.
     */
    public String getExtension() {
        String ext = null;
        Resource original = getOriginalResource();
        if (original != null) {
            // The original resource's name wins, with case kept. For example scan.PDF gives PDF
            // even if the file's own name ends in .docx.
            ext = FilenameUtils.getExtension(original.getName());
        }
        // try file name if the extension is empty
        if (StringUtils.isEmpty(ext)) {
            // Only when the resource is missing or has no extension is the file name tried, for
            // example report.docx gives docx.
            ext = FilenameUtils.getExtension(getName());
        }
        return ext;
    }

    public boolean isInFolder(Folder2 folder) {
        Folder2 parent = getParent();
        // The identity check makes a file with no parent match a null folder; otherwise
        // Folder2.equals decides.
        return parent == folder || (parent != null && parent.equals(folder));
    }

    public Resource getOriginalResource() {
        String itemId = super.getString("original_resource");
        if (!StringUtils.isEmpty(itemId)) {
            if (originalResource == null || !StringUtils.equals(originalResource.getItemId(), itemId)) {
                originalResource = new Resource();
                originalResource.setItemId(itemId);
                originalResource.setObjectId(objectId);
            }
        } else {
            originalResource = null;
        }
        return originalResource;
    }

    public boolean isServerFile() {
        return super.getBoolean("is_server_file");
    }

    // progress tracking
    private int status = 0;
    private float progress;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    /**
     * Status 10 scales the progress fraction, so a progress of 0.25 gives 25. Status 30 reports
     * 100, and any other status reports 0 whatever progress holds.
     */
    public float getProgressPercent() {
        float value = 0;
        switch (this.status) {
            case 10:
                value = progress * 100;
                break;
            case 30:
                value = 100;
                break;
            default:            // others, no progress
                value = 0;
                break;
        }
        return value;
    }

    public long getSequence(){
        return super.getLong("sequence");
    }

    /**
     * Gets whether this file has been deleted.
     *
     * @return <code>true</code> if this file has been deleted; otherwise <code>false</code>
     */
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }


    /**
     * The signature file carries only this file's item id and object id; no other property is
     * copied.
     */
    public SignatureFile toSignatureFile(){
        SignatureFile file = new SignatureFile();
        file.setItemId(getItemId());
        file.setObjectId(getObjectId());
        return file;
    }

    public boolean isLocked() {
        return false;
    }

    public boolean canModify() {
        // Because isLocked always returns false, this reduces to whether the file is not deleted.
        return !isLocked() && !isDeleted();
    }

    public int getType() {
        return super.getInt("type");
    }

    public boolean isUploaded() {
        // Uses only the local status. 10 and 40 count as not uploaded, and every other value,
        // including the initial 0, counts as uploaded.
        return status != 10 && status != 40;
    }

    /**
     * Only a signature file is a document.
     */
    public boolean isDocument() {
        return false;
    }
}
