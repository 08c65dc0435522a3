/*
 * Models a signee of a signature file. It reads submission flags and counts from stored properties
 * and rebuilds its actor contact when the stored actor id changes. It fetches its signature
 * elements from the SDK and derives a signing state code from its current signature file.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.common.StringUtil;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Signee extends EntityBase {

    /**
     * Cached actor that getActor overwrites. It is public, so code outside this class can also
     * read or replace it.
     */
    public Contact actor;

    public Contact getActor() {
        String actorId = super.getString("actor");
        if(!StringUtils.isEmpty(actorId)) {
            if(actor == null || !StringUtils.equals(actor.getItemId(), actorId)) {
                actor = new Contact(objectId, actorId);
            }
        } else {
            actor = null;
        }
        return actor;
    }

    public boolean isSubmitted() {
        return super.getBoolean("is_submitted");
    }

    public boolean isFullySubmitted() {
        // Example: submitted with 2 submitted elements gives true; submitted with 0, or not
        // submitted at all, gives false.
        return isSubmitted() && (getSubmittedElementsCount() > 0);
    }

    public int getElementsCount() {
        return super.getInt("elements_count");
    }

    public int getSubmittedElementsCount() {
        return super.getInt("submitted_elements_count");
    }

    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    public String getMessage() {
        return getString("msg");
    }

    /**
     * On SUCCESS, each listed element becomes a SignatureElement carrying only its id and this
     * signee's object id. Other results leave the list empty.
     */
    public List<SignatureElement> fetchElements() {
        final List<SignatureElement> elements = new ArrayList<>();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("property", "elements");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    JsonData data = response.getData();
                    List<JsonData> dataElements = data.getDataList("elements");
                    if(dataElements != null) {
                        for(JsonData elementData : dataElements) {
                            String elementId = elementData.getString("id");
                            SignatureElement sigElement = new SignatureElement();
                            sigElement.setItemId(elementId);
                            sigElement.setObjectId(objectId);
                            elements.add(sigElement);
                        }
                    }
                }
            }
        });

        return elements;
    }


    public SignatureFile getCurrentSignature() {
        SignatureFile file = null;
        // Uses the SDK's StringUtil for the empty check; an unset id returns null.
        String currentSignatureId = getString("current_signature");
        if(!StringUtil.isNullOrEmpty(currentSignatureId)) {
            file = new SignatureFile();
            file.setItemId(currentSignatureId);
            file.setObjectId(objectId);
        }

        return file;
    }

    public int getSignatureState() {
        // Checks run in order. Not being among the file's signees gives 0. If submitted, zero
        // submitted elements gives 3 and any other count gives 4. A file status of 40 gives 5,
        // being the file's pending signee gives 2, and anything else gives 1. Membership and the
        // pending test use equals on the entities.
        SignatureFile fileEntity = getCurrentSignature();
        if(!fileEntity.getSigneesWithData().contains(this)) {
            return 0;  //not signer
        } else {
            if (isSubmitted()) {
                if(getSubmittedElementsCount() == 0) {
                    return 3;
                } else {
                    return 4;
                }
            } else if (fileEntity.getStatus() == 40) {
                return 5;
            } else if (fileEntity.getPendingSignee().equals(this)) {
                return 2;
            } else {
                return 1;
            }
        }

    }
}
