package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;
import com.belrazo.isdk.json.JsonResponse.ResultType;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Todo2 extends EntityBase {

    private final static String TAG = Todo2.class.getSimpleName();

    private BinderMember creator;


    public String getName() {
        return super.getString("name");
    }

    public boolean hasReferences() {
        return super.getBoolean("has_references");
    }

    public long getCreatedTime() {
        return super.getLong("created_time");
    }

    public long getDueDate() {
        return super.getLong("due_date");
    }


    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    public boolean isCompleted() {
        return super.getBoolean("is_completed");
    }

    public boolean isMarked() {
        return super.getBoolean("is_marked");
    }

    public String getNote() {
        return super.getString("note");
    }

    public int getActivityCount() {
        return (int)super.getLong("activity_count");
    }

    public BinderMember getCreator() {
        if(creator == null) {
            creator = new BinderMember();
            creator.setObjectId(objectId);
        }
        creator.setItemId(super.getString("creator"));
        return creator;
    }

    public BinderMember getAssignee() {
        // Null when no assignee id is stored; otherwise a new object on each call.
        BinderMember assignee = null;
        String assigneeId = super.getString("assignee");
        if (!StringUtils.isEmpty(assigneeId)) {
            assignee = new BinderMember();
            assignee.setItemId(assigneeId);
            assignee.setObjectId(objectId);
        }
        return assignee;
    }

    public String getBinderId() {
        return super.getString("binder_id");
    }

    public int getCommentCount() {
        return (int)super.getLong("comment_count");
    }


    public long getMyReminderTime() {
        return super.getLong("my_reminder_time");
    }

    public List<TodoReference> fetchReferences() {
        final List<TodoReference> references = new ArrayList<>();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        req.putData("property", "todo_references");

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    JsonData data = response.getData();
                    if(data != null) {
                        List<JsonData> dataReferences = data.getDataList("todo_references");
                        if(dataReferences != null) {
                            for(JsonData reference : dataReferences) {
                                String refId = reference.getString("id");
                                TodoReference refItem = new TodoReference();
                                refItem.setItemId(refId);
                                refItem.setObjectId(objectId);
                                // getFiles sends its own request, so a reference is kept only if
                                // its list already holds entries when this check runs.
                                List<EntityBase> files =  refItem.getFiles();
                                if(files != null && !files.isEmpty()) {
                                    references.add(refItem);
                                }
                            }
                        }
                    }
                }
            }
        });

        return references;
    }

    public void setFavorite(final boolean isFavorite, final AsyncCallbacks.Callback<Void> callback) {

        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        // Only is_favorite is sent. Success calls onCompleted(null), and any other result calls
        // onError with the response's code and description.
        req.putData("is_favorite", isFavorite);

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }
                }else{
                    if(callback != null){
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public void setCompleted(final boolean isCompleted, final AsyncCallbacks.Callback callback) {

        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(itemId);
        req.setObjectId(objectId);
        // Sends the key is_complete, while isCompleted reads is_completed. Callback handling
        // matches setFavorite.
        req.putData("is_complete", isCompleted);

        sdk.sendRequestWithHandler(req, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                ResultType code = response.getResultType();
                if( code == ResultType.SUCCESS){
                    if(callback != null){
                        callback.onCompleted(null);
                    }
                }else{
                    if(callback != null){
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    public long getSequence() {
        return super.getLong("sequence");
    }

    public double getOrderNumber() {
        // Parses the order_number text. Example: 2.5 gives 2.5, empty text gives 0, and text such
        // as abc logs an error and gives 0.
        String orderNumberStr = super.getString("order_number");
        double orderNumber = 0;
        if (!TextUtils.isEmpty(orderNumberStr)) {
            try {
                orderNumber = Double.valueOf(orderNumberStr);
            } catch (NumberFormatException e) {
                Log.e(TAG, "getOrderNumber(), orderNumber={}", orderNumberStr);
            }
        }
        return orderNumber;
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = true;
        if (!super.equals(o)) {
            if (o instanceof Todo2) {
                Todo2 other = (Todo2)o;
                return getSequence() != 0 && getSequence() == other.getSequence();
            } else {
                ret = false;
            }
        }
        return ret;
    }
}
