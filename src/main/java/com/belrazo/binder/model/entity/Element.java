/*
 * Wraps a page element: it reads SVG tag fields from stored properties, asks the SDK for the local
 * path of a named resource, and can rewrap itself as a SignatureElement.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Element extends EntityBase {

    public int getSvgTagType() {
        return (int)super.getLong("svg_tag_type");
    }

    public String getSvgTag() {
        return super.getString("svg_tag");
    }

    /**
     * Returns without calling callback when resourceName is empty or null. On SUCCESS the path
     * comes from data.properties.resource_path and is null if either level is missing. Any other
     * result goes to onError with the response's code and description.
     */
    public void getResourcePath(final String resourceName, final AsyncCallbacks.Callback<String> callback) {
        if(StringUtils.isEmpty(resourceName)) {
            return;
        }

        JsonRequest req = new JsonRequest("GET_RESOURCE_PATH");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("resource_name", resourceName);

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    String resourcePath = null;
                    JsonData data = response.getData();
                    if(data != null) {
                        JsonData properties = data.getData("properties");
                        if(properties != null) {
                            resourcePath = properties.getString("resource_path");
                        }
                    }

                    if(callback != null) {
                        callback.onCompleted(resourcePath);
                    }
                } else {
                    if(callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public SignatureElement toSignatureElement() {
        // The new object shares this element's item and object ids, so it reads the same stored
        // properties. No other state is carried over.
        SignatureElement sig = new SignatureElement();
        sig.setItemId(this.getItemId());
        sig.setObjectId(this.getObjectId());
        return sig;
    }
}
