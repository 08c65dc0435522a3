/*
 * Represents a comment stored in the SDK under an object id and an item id. Its text and creation
 * time are read as properties, and its roster is looked up through a GET_COMMENT_ROSTER request.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.meetsdk.MeetMember;
import com.belrazo.meetsdk.MeetParticipant2;
import org.apache.commons.lang3.StringUtils;

import java.util.UUID;

public class Comment extends EntityBase implements MeetParticipant2 {

    private MeetMember roster;

    public Comment(BelrazoSdk sdk, String objectId, String itemId) {
        super(sdk, objectId, itemId);
    }

    @Override
    public MeetMember getMember() {
        JsonRequest request = new JsonRequest("GET_COMMENT_ROSTER");
        request.setRequestId(UUID.randomUUID().toString());
        request.setObjectId(objectId);
        request.putData("comment_id", itemId);

        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isSuccess()) {
                    JsonData data = response.getData();
                    String itemId = data.getString("roster_id");
                    if (roster == null || !StringUtils.equals(((Roster) roster).getItemId(), itemId)) {
                        roster = new Roster(sdk, objectId, itemId);
                    }
                } else {
                    roster = null;
                }
            }
        });
        return roster;
    }

    public String getText() {
        // Yields an empty string instead of null when no SDK is set.
        return sdk == null ? "" : getString("text");
    }

    @Override
    public long getCreatedTime() {
        return super.getLong("created_time");
    }
}
