/*
 * Represents a folder or file entry read from the SDK. Name, type, timestamps and size come from
 * properties, the thumbnail path is fetched on request, and loadEntries lists child entries
 * through a RETRIEVE_LIST request on the entries property.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.PropertyResponseHandler;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Folder3 extends EntityBase {
    /**
     * Non-null while a thumbnail request is outstanding; it serves as that request's id and blocks
     * duplicate requests.
     */
    private String thumbnailToken;
    private List<Folder3> entries = new ArrayList<>();

    public String getName() {
        return super.getString("name");
    }

    public int getType() {
        return super.getInt("type");
    }

    public boolean isShareable() {
        return true;
    }

    public String getThumbnailPath() {
        return super.getString("thumbnail_path");
    }

    public long getModifiedTime() {
        return super.getLong("modified");
    }

    public long getLength() {
        return super.getLong("length");
    }

    /**
     * Does nothing while a request is pending, so a listener passed in meanwhile is not
     * registered. The token is cleared once a response reports completion, which lets the next
     * call request again.
     */
    public void downloadThumbnail(ChangeListener listener) {
        if (StringUtils.isEmpty(thumbnailToken)) {
            thumbnailToken = UUID.randomUUID().toString();
            super.requestProperty("thumbnail_path", thumbnailToken, new PropertyResponseHandler("thumbnail_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isCompleted()) {
                        thumbnailToken = null;
                    }
                }
            });
        }
    }

    public List<Folder3> loadEntries() {
        // Every call empties the shared list, including the copy returned by earlier calls.
        entries.clear();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("property", "entries");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                JsonResponse.ResultType code = response.getResultType();
                if (code == JsonResponse.ResultType.SUCCESS) {
                    JsonData data = response.getData();
                    if (data != null) {
                        List<JsonData> list = data.getDataList("entries");
                        if (list != null) {
                            // Each child gets this folder's object id and the SDK from the
                            // no-argument constructor; only ids are set, and properties are read
                            // later.
                            for (JsonData entry : list) {
                                String id = entry.getString("id");
                                Folder3 f = new Folder3();
                                f.setItemId(id);
                                f.setObjectId(objectId);
                                entries.add(f);
                            }
                        }
                    }
                }
            }
        });

        // Returns the same list the handler fills, so it holds entries only after a successful
        // response has been processed.
        return entries;
    }
}
