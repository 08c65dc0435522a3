/*
 * Wraps a contact record whose fields are read by key from the core, with an optional local name
 * and email for contacts that exist only on the client. The display name, display title and
 * equality checks all build on these getters, so a local email overrides the stored one in all
 * three. downloadPicture and downloadPicture2x each request one picture property from the core and
 * notify a listener. Each keeps its own in-flight key, so both requests can be pending at once.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.PropertyResponseHandler;
import com.belrazo.binder.model.service.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.NameFormatter;
import com.belrazo.isdk.json.JsonResponse;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class Contact extends EntityBase {

    /**
     * Non-empty while a picture request is in flight; cleared when the response completes.
     */
    private String pictureKey;
    private String picture2xKey;
    // set locally for a contact that is not stored in the core, such as an invitee by email
    private String name;
    private String email;

    public Contact() {
    }

    public Contact(String objectId, String itemId) {
        super(objectId, itemId);
    }

    public int getMemberType() {return super.getInt("member_type"); }

    public int getType() {return super.getInt("type"); }

    public String getFirstName() {
        return super.getString("first_name");
    }

    public String getLastName() {
        return super.getString("last_name");
    }

    public String getDisplayName() {
        // A local name replaces the stored name as the fallback, but either is used only when
        // first and last name are both empty, because NameFormatter builds the name from those two
        // otherwise. For example, first "Ana" and last "Lee" give "Ana Lee" whatever the local
        // name is.
        return NameFormatter.formatDisplayName(getFirstName(), getLastName(), getEmail(), name != null ? name : super.getString("name"));
    }

    public String getPhoneNumber() {
        return super.getString("phone_number");
    }

    public String getWorkPhoneNumber() {
        return super.getString("work_phone_number");
    }

    public String getExtensionPhoneNumber(){
        return super.getString("extension_phone_number");
    }

    public String getTitle() {
        return super.getString("title");
    }

    public String getEmail() {
        // A locally set email wins even when it is empty, since only null falls back to the stored
        // email.
        return email != null ? email : super.getString("email");
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDivision() {
        return super.getString("division");
    }

    public String getDepartment() {
        return super.getString("department");
    }

    public String getUserId2() {
        return super.getString("user_id");
    }

    public String getUniqueId() {
        return super.getString("unique_id");
    }

    public String getGroupId() {
        return super.getString("group_id");
    }

    public String getGroupName() {
        String name;
        // The group of the current user takes its name from the profile
        if (getGroupId() != null && getGroupId().equals(MyProfileInteractorImpl.getInstance().getName())) {
            name = MyProfileInteractorImpl.getInstance().getOrgName();
        } else {
            name = super.getString("group_name");
        }
        return name;
    }

    public boolean isDisabled() {
        return super.getBoolean("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getBoolean("is_email_verified");
    }

    public boolean isOwner() {
        return false;
    }

    public boolean isMyself() {
        return super.getBoolean("is_myself");
    }

    public String getPicture() {
        return super.getString("picture");
    }

    public void downloadPicture(ChangeListener listener) {
        // Returns at once while an earlier picture request is still waiting for a completed
        // response.
        if(!StringUtils.isEmpty(this.pictureKey)) {
            return;
        }

        this.pictureKey = UUID.randomUUID().toString();
        super.requestProperty("picture", this.pictureKey, new PropertyResponseHandler("picture", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                // Lets the base handler process the response and notify the listener before the
                // key is cleared.
                super.onResponse(response, requestId);
                if(response.isCompleted()) {
                    Contact.this.pictureKey = null;
                }
            }
        });
    }

    public String getPicture2x() {
        return super.getString("picture2x");
    }

    public void downloadPicture2x(ChangeListener listener) {
        if(!StringUtils.isEmpty(this.picture2xKey)) {
            return;
        }

        this.picture2xKey = UUID.randomUUID().toString();
        super.requestProperty("picture2x", this.picture2xKey, new PropertyResponseHandler("picture2x", listener) {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                super.onResponse(response, requestId);
                if(response.isCompleted()) {
                    Contact.this.picture2xKey = null;
                }
            }
        });

    }

    public String getPicture4x() {
        return super.getString("picture4x");
    }

    /**
     * Joins group name and title with " | " and falls back to the email when both are empty. For
     * example, group "Sales" and title "Manager" give "Sales | Manager", while a title "Manager"
     * with no group gives "Manager".
     */
    public String getDisplayTitle() {
        StringBuilder sb = new StringBuilder();
        // getGroupName runs twice here; it also handles a contact with no group id, as does this
        // method.
        if (!TextUtils.isEmpty(getGroupName())) {
            sb.append(getGroupName());
        }
        if (!TextUtils.isEmpty(getTitle())) {
            if (!TextUtils.isEmpty(sb)) {
                sb.append(" | ");
            }
            sb.append(getTitle());
        }

        if (TextUtils.isEmpty(sb)) {
            sb.append(getEmail());
        }

        return sb.toString();
    }

    @Override
    public String toString() {
        // Shows the item id, the object id and the name built by getDisplayName.
        final StringBuffer sb = new StringBuffer("EntityBase{");
        sb.append("mId='").append(itemId).append('\'');
        sb.append(", mObjectId='").append(objectId).append('\'');
        sb.append(", name='").append(getDisplayName()).append('\'');
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;

        // The base class check runs first; only when it fails do the contact fields below decide.
        if(super.equals(obj)) {
            result = true;
        } else if(obj != null && obj instanceof Contact) {
            // Two contacts match if both emails are non-null and equal. They also match if both
            // unique ids are non-empty and equal and their group ids are either both empty or both
            // non-empty and equal. For example, unique id "u1" with no group matches "u1" with no
            // group, but not "u1" in group "g1".
            Contact other = (Contact)obj;
            // the user id is not compared here
            result = (getEmail() != null && other.getEmail() != null && getEmail().equals(other.getEmail()))
                            || (!TextUtils.isEmpty(getUniqueId())
                                    && !TextUtils.isEmpty(other.getUniqueId())
                                    && getUniqueId().equals(other.getUniqueId())
                                    && (TextUtils.isEmpty(getGroupId()) && TextUtils.isEmpty(other.getGroupId())
                                            || !TextUtils.isEmpty(getGroupId())
                                                    && !TextUtils.isEmpty(other.getGroupId())
                                                    && getGroupId().equals(other.getGroupId())));
        } else {
            result = false;
        }

        return result;
    }

    public String getOrgId() {
        return super.getString("org_id");
    }

    public boolean isOnline() {
        return super.getBoolean("isonline");
    }

    public boolean isHidden() {
        return super.getBoolean("is_hidden");
    }
}
