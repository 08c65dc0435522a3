/*
 * Models a file to be signed, built on BinderFile, whose properties are read by key and whose
 * signees and pages are fetched from the core with RETRIEVE_LIST requests. getSignees feeds
 * getPendingSignee and getSigneesWithData, and getPages feeds getPageCount and getFirstPage, so
 * each of those calls sends a fresh request. Related records such as the creator, the own signee
 * and the converted PDF come back as new entity objects that carry only an item id and this file's
 * object id. Parcelling keeps only the two ids.
 */
package com.belrazo.binder.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.isdk.BelrazoSdk;
import com.belrazo.isdk.json.JsonData;
import com.belrazo.isdk.json.JsonRequest;
import com.belrazo.isdk.json.JsonResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
/**
 * The Signature file class
 *
 */
public class SignatureFile extends BinderFile implements Parcelable {
    private static final String TAG = SignatureFile.class.getSimpleName();

    /**
     * Cached so repeated getCreator calls return the same object while the creator id stays
     * unchanged.
     */
    private BinderMember creatorMember;

    public int getStatus() {
        return super.getInt("status");
    }

    /**
     * Get the creator Binder Member
     */
    public BinderMember getCreator() {
        String creator = super.getString("creator");
        if(!StringUtils.isEmpty(creator)) {
            if(creatorMember == null || !StringUtils.equals(creatorMember.getItemId(), creator)) {
                creatorMember = new BinderMember();
                creatorMember.setItemId(creator);
                creatorMember.setObjectId(objectId);
            }
        } else {
            // An empty creator id gives null and drops the cached member.
            creatorMember = null;
        }
        return creatorMember;
    }

    @Override
    public String getName() { return super.getString("name"); }

    @Override
    public boolean isDeleted() {
        return super.getBoolean("is_deleted");
    }

    @Override
    public long getUpdatedTime() {
        return super.getLong("updated_time");
    }

    /**
     *
     * Get my signee
     */
    public Signee getMySignee() {
        // A new Signee is built on every call, so callers never share an instance; the result is
        // null when my_signee is empty.
        Signee signee = null;
        String my_signee = super.getString("my_signee");
        if(!StringUtils.isEmpty(my_signee)) {
            signee = new Signee();
            signee.setItemId(my_signee);
            signee.setObjectId(objectId);
        }
        return signee;
    }

    /**
     *
     * Get the Pending signee
     */
    public Signee getPendingSignee() {
        // Picks the first signee in list order whose isSubmitted is false; the result is null when
        // all have submitted or the list is empty.
        Signee signee = null;
        for(Signee e : getSignees()) {
            if(!e.isSubmitted()) {
                signee = e;
                break;
            }
        }
        return signee;
    }

    public List<Signee> getSigneesWithData() {
        List<Signee> result = new ArrayList<Signee>();
        for(Signee e : getSignees()) {
            // Keeps signees whose fetchElements returns at least one element, so elements are
            // fetched once for every signee.
            if(e.fetchElements().size() > 0) {
                result.add(e);
            }
        }
        return result;
    }

    /**
     * Get all signees
     */
    public List<Signee> getSignees() {
        // The list is filled only inside the response handler, so it holds the signees on return
        // only if the handler has run before sendRequestWithHandler returns.
        List<Signee> signees = new ArrayList<Signee>();


        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(itemId);
        request.setObjectId(objectId);
        request.putData("property", "signee");

        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResultType type = jsonResponse.getResultType();
                // On any result other than SUCCESS the list stays empty; null entries in the
                // response are skipped.
                if(type == JsonResponse.ResultType.SUCCESS) {
                    JsonData jsonData = jsonResponse.getData();
                    List<JsonData> signeeList = jsonData.getDataList("signee");

                    for(JsonData signee : signeeList) {
                        if(signee != null) {
                            String id = signee.getString("id");

                            Signee s = new Signee();
                            s.setItemId(id);
                            s.setObjectId(objectId);

                            signees.add(s);
                        }
                    }
                }
            }
        });

        return signees;
    }

    @Override
    public int getPageCount() {
        // Each call fetches the whole page list just to count it.
        return  getPages().size();
    }

    @Override
    public Page2 getFirstPage() {
        Page2 first = null;
        List<Page2> pages = getPages();
        if(pages.size() > 0) {
            first = pages.get(0);
        }
        return  first;
    }

    @Override
    public boolean isDocument() {
        return true;
    }

    @Override
    public List<Page2> getPages() {

        // Final so the anonymous handler can add to it; as in getSignees, it is filled only inside
        // the handler.
        final List<Page2> pages = new ArrayList<Page2>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(itemId);
        request.setObjectId(objectId);
        request.putData("property", "pages");

        sdk.sendRequestWithHandler(request, new BelrazoSdk.ResponseHandler() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                JsonResponse.ResultType type = jsonResponse.getResultType();
                if(type == JsonResponse.ResultType.SUCCESS) {
                    JsonData jsonData = jsonResponse.getData();
                    List<JsonData> pageList = jsonData.getDataList("pages");
                    for(JsonData pageData : pageList) {
                        if(pageData != null) {
                            String id = pageData.getString("id");
                            Page2 page = new Page2();
                            page.setItemId(id);
                            page.setObjectId(objectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });

        return pages;
    }

    public Resource getConvertedPdf() {
        Resource convertedPdf = null;
        String resourceId = getString("converted_pdf_resource");
        // Only a null id leaves the result null.
        if(resourceId != null) {
            convertedPdf = new Resource();
            convertedPdf.setItemId(resourceId);
            convertedPdf.setObjectId(objectId);
        }
        return convertedPdf;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the two ids are written, and the other properties are read again by key after
        // unparcelling. createFromParcel must read the ids in this same order.
        dest.writeString(getItemId());
        dest.writeString(getObjectId());
    }

    public static final Creator<SignatureFile> CREATOR = new Creator<SignatureFile>() {
        @Override
        public SignatureFile createFromParcel(Parcel source) {
            // Reads the item id first and then the object id, matching writeToParcel.
            String itemId = source.readString();
            String objectId = source.readString();
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setItemId(itemId);
            signatureFile.setObjectId(objectId);
            return signatureFile;
        }

        @Override
        public SignatureFile[] newArray(int size) {
            return new SignatureFile[size];
        }
    };
}
