package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class TodoReference extends EntityBase{

    private List<EntityBase> files;

    /**
     * The list is created once and then reused. Every call sends a new RETRIEVE_LIST, and the
     * handler replaces the contents of that same instance, which is what gets returned.
     */
    public List<EntityBase> getFiles() {
        if(files == null) {
            files = new ArrayList<>();
        }

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objectId);
        req.setItemId(itemId);
        req.putData("property", "reference_files");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    // The list is cleared only on SUCCESS, so a failed response leaves the
                    // previous contents in place. A success with no data leaves the list empty.
                    files.clear();
                    JsonData data = response.getData();
                    if(data != null) {
                        List<JsonData> dataFiles = data.getDataList("reference_files");
                        if(dataFiles != null) {
                            for(JsonData fileData : dataFiles) {
                                String fileId = fileData.getString("id");
                                String fileType = fileData.getString("type");
                                // Entries whose type is neither FILE nor PAGE are dropped.
                                // Example: entries of type FILE, PAGE and any other string give a
                                // list of two.
                                if("FILE".equals(fileType)) {
                                    BinderFile file = new BinderFile();
                                    file.setItemId(fileId);
                                    file.setObjectId(objectId);
                                    files.add(file);
                                } else if("PAGE".equals(fileType)) {
                                    Page2 page = new Page2();
                                    page.setItemId(fileId);
                                    page.setObjectId(objectId);
                                    files.add(page);
                                }
                            }
                        }
                    }
                }
            }
        });


        return files;
    }
}
