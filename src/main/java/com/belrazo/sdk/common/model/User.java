/*
 * Wraps a Contact as a parcelable user, copying its unique ID, group ID as org ID, names, picture
 * path and myself flag at construction, so later changes to the contact do not show through the
 * getters. fetchAvatar answers from the copied path when it is present and otherwise asks
 * MethodWrapper to download the picture. Equality and hashing go through the wrapped contact, and
 * a Parcel carries only its item and object ids.
 */
package com.belrazo.sdk.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.Contact;
import com.belrazo.binder.model.service.AsyncCallbacks;
import com.belrazo.sdk.common.impl.MethodWrapper;
import com.belrazo.util.Log;

public class User implements Parcelable {

    private static final String logTag = User.class.getSimpleName();

    private final Contact userObject;

    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final String avatarPath;
    private final boolean myself;

    public User(Contact object) {
        this.userObject = object;

        this.uniqueId = userObject.getUniqueId();
        this.orgId = userObject.getGroupId();
        this.firstName = userObject.getFirstName();
        this.lastName = userObject.getLastName();
        this.avatarPath = userObject.getPicture();
        this.myself = userObject.isMyself();
    }

    public String getUniqueID() {
        return uniqueId;
    }

    public String getOrgID() {
        return orgId;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public boolean isMyself() {
        return myself;
    }

    public void fetchAvatar(final AsyncCallbacks.Callback<String> apiCallback) {
        // An empty or null path counts as missing; only then is the server asked, using the
        // contact's object and item ids.
        if (!TextUtils.isEmpty(avatarPath)) {
            Log.i(logTag, "fetchAvatar(), fetch avatar directly.");
            apiCallback.onCompleted(avatarPath);
            return;
        }

        Log.i(logTag, "fetchAvatar(), fetch avatar from server.");
        MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getItemId(), apiCallback);
    }

    protected Contact getUserObject() {
        return userObject;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        User user = (User) o;
        // Two users are equal when their contacts are equal, whatever the copied fields hold;
        // hashCode below uses the same contact, so the two stay consistent.
        return this.userObject.equals(user.userObject);
    }

    @Override
    public int hashCode() {
        return this.userObject.hashCode();
    }

    @Override
    public String toString() {
        // Leaves out the avatar path and the myself flag.
        return "User{" +
                "mUniqueID='" + uniqueId + '\'' +
                ", mOrgID='" + orgId + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                '}';
    }

    public static final Creator<User> CREATOR = new Creator() {
        @Override
        public User createFromParcel(Parcel source) {
            return readUser(source);
        }

        @Override
        public User[] newArray(int size) {
            return newUserArray(size);
        }

        // Reads the item id and then the object id, the order writeToParcel uses. The rebuilt
        // contact carries only these two ids, so the copied fields are taken from that bare
        // contact.
        public User readUser(Parcel source) {
            String id = source.readString();
            String objectId = source.readString();
            Contact object = new Contact();
            object.setItemId(id);
            object.setObjectId(objectId);
            return new User(object);
        }

        public User[] newUserArray(int size) {
            return new User[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userObject.getItemId());
        dest.writeString(userObject.getObjectId());
    }
}
