/*
 * Turns SDK responses for one named property into calls on an EntityBase.ChangeListener. A SUCCESS
 * result reads the property's string value, and a PENDING result reports byte progress. Any other
 * result reports the response's error code and description. All three calls pass on the request id
 * that came with the response.
 */
package com.belrazo.binder.model;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonResponse;

public class PropertyResponseHandler implements BelrazoSdk.ResponseHandler {

    private final String propertyName;

    /**
     * May be null, in which case every response is read and then dropped.
     */
    private final EntityBase.ChangeListener downloadListener;

    public PropertyResponseHandler(String propertyName,
                                   EntityBase.ChangeListener downloadListener) {
        this.propertyName = propertyName;
        this.downloadListener = downloadListener;
    }

    @Override
    public void onResponse(final JsonResponse response,
                           final String requestId) {
        JsonResponse.ResultType code = response.getResultType();
        if (code == JsonResponse.ResultType.SUCCESS) {
            // value stays null when the response has no data, no properties object or no entry for
            // propertyName, and the listener is still told the load finished.
            String value = null;
            JsonData data = response.getData();
            if (data != null) {
                JsonData propData = data.getData("properties");
                if (propData != null) {
                    value = propData.getString(propertyName);
                }
            }
            if (downloadListener != null) {
                downloadListener.onPropertyLoaded(requestId, value);
            }
        } else if (code == JsonResponse.ResultType.PENDING) {
            // Example: PENDING data with total_bytes 4096 and bytes 1024 calls
            // onPropertyProgress(requestId, 1024, 4096), complete before total; with no data both
            // stay 0.
            long total = 0l;
            long complete = 0l;
            JsonData data = response.getData();
            if (data != null) {
                total = data.getLong("total_bytes");
                complete = data.getLong("bytes");
            }
            if (downloadListener != null) {
                downloadListener.onPropertyProgress(requestId, complete, total);
            }
        } else {
            if (downloadListener != null) {
                downloadListener.onPropertyFailed(requestId, response.getErrorCode(),
                        response.getErrorDescription());
            }
        }
    }
}
