package com.belrazo.sdk;

import android.graphics.Bitmap;
import android.net.Uri;

import com.belrazo.util.Log;

/**
 * This class stores the SDK config parameters.
 */
public class MXSDKConfig {
    private static final String TAG = MXSDKConfig.class.getSimpleName();

    /**
     * Used for client app login type. Please refer login related API parameters.
     */
    public enum MXUserIdentityType {
        /**
         * Unique Id, e.g. email, phone, sso id, etc.
         *
         */
        IdentityUniqueId,

        /**
         * Platform specific user. Use the platform user ID here.
         */
        IdentityBelrazoId,

        /**
         * Like Custom Token Login. Use sso access token here.
         */
        IdentityTypeSSOAccessToken
    }

    /**
     * Package-private holder for the client id, client secret and sandbox flag. Its fields are
     * public and unchecked.
     */
    static class MXClientAppInfo {
        public String clientId;
        public String clientSecret;
        public boolean isSandBox;

        /**
         * Leaves clientId and clientSecret null and isSandBox false, for the caller to fill in.
         */
        public MXClientAppInfo() {
            // Nothing need to do.
        }

        public MXClientAppInfo(String cid, String cs, boolean isSB) {
            clientId = cid;
            clientSecret = cs;
            isSandBox = isSB;
        }
    }

    /**
     * This class stores the account information for current login account.
     */
    public static class MXAccount {
        /**
         * Login user user identity type.
         */
        public MXUserIdentityType identityType;

        /**
         * Login user related user identity.
         * e.g phone number, email, uniqueId etc.
         */
        public String userIdentity;

        /**
         * Whether current login user account has been linked or not.
         */
        public boolean isLinked;

        /**
         * Login use first name.
         */
        public String firstName;

        /**
         * Login use last name.
         */
        public String lastName;

        /**
         * Login use avatar path
         */
        public String userAvatarPath;

        public MXAccount() {
        }

        /**
         * Copy constructor.
         * @param acct
         */
        public MXAccount(MXAccount acct) {
            // A null source yields an empty account. userAvatarPath is not copied, so a copy
            // always starts with it null.
            if (acct != null) {
                identityType = acct.identityType;
                userIdentity = acct.userIdentity;
                isLinked = acct.isLinked;
                firstName = acct.firstName;
                lastName = acct.lastName;
            }
        }

        /**
         * Compare with the given account.
         * @param acct
         * @return true if equal, otherwise false.
         */
        public boolean equals(MXAccount acct) {
            // Compares only userIdentity (null matches null) and identityType, ignoring names,
            // avatar and isLinked. This overloads Object.equals rather than overriding it, so
            // equals(Object), collections and hashCode still use identity.
            if (acct != null
                    && (acct.userIdentity == null ? userIdentity == null : acct.userIdentity.equals(userIdentity))
                    && acct.identityType == identityType) {
                return true;
            }

            return false;
        }

        @Override
        public String toString() {
            // Includes userAvatarPath, which the copy constructor does not carry over.
            StringBuffer buffer = new StringBuffer();
            buffer.append("[identity=(");
            buffer.append(userIdentity);
            buffer.append(") type=(");
            buffer.append(identityType);
            buffer.append(") linked=");
            buffer.append(isLinked);
            buffer.append(" (firstName=");
            buffer.append(firstName);
            buffer.append(" lastName=");
            buffer.append(lastName);
            buffer.append(" avatar=");
            buffer.append(userAvatarPath);
            buffer.append(")]");
            return buffer.toString();
        }

        /**
         * Returns every field to the state of a new MXAccount(), including userAvatarPath.
         */
        public void reset() {
            Log.v(TAG, "MXAccount", "reset()");
            userIdentity = null;
            identityType = null;
            isLinked = false;
            firstName = null;
            lastName = null;
            userAvatarPath = null;
        }
    }

    /**
     * This class stores the user information
     */
    public static class MXUserInfo {
        /**
         * user identity type.
         */
        public MXUserIdentityType identityType;

        /**
         * user related user identity.
         * e.g phone number, email, uniqueId etc.
         */
        public String userIdentity;

        public MXUserInfo(String account, MXUserIdentityType type) {
            userIdentity = account;
            identityType = type;
        }

        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();
            buffer.append("identityType=(");
            buffer.append(identityType);
            buffer.append(") identityId=(");
            buffer.append(userIdentity);
            buffer.append(")");
            return buffer.toString();
        }
    }

    /**
     * This class stores profile information of a user
     */
    public static class MXProfileInfo {
        /**
         * User first name
         */
        public String firstName;
        /**
         * User last name
         */
        public String lastName;
        /**
         * User avatar Bitmap.
         */
        public Bitmap avatarBitmap;
        /**
         * User avatar local path.
         */
        public String avatarPath;

        /**
         * Sets avatarPath and leaves avatarBitmap null. The Bitmap constructor does the reverse,
         * so each constructor fills only one avatar form.
         */
        public MXProfileInfo(String firstName, String lastName, String avatarPath) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarPath = avatarPath;
        }

        /**
         * Constructor that takes new user's info.
         * @param firstName user's first name
         * @param lastName user's last name
         * @param bitmap user's avatar bitmap
         */
        public MXProfileInfo(String firstName, String lastName, Bitmap bitmap) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarBitmap = bitmap;
        }

        @Override
        public String toString() {
            // Prints avatarPath but not the bitmap, so a profile built from a Bitmap shows
            // avatarPath=null.
            return "user name=("+firstName+":"+lastName+") avatarPath="+avatarPath;
        }

    }

    /**
     * This class stores the contact info/used for invitee.
     */
    public static class MXInvitee {
        /**
         * contact identity type.
         */
        public MXUserIdentityType identityType;
        /**
         * contact related user identity.
         * e.g phone number, email, uniqueId etc.
         */
        public String userIdentity;
    }

    public static class MXContact {
        public String userId;
        public String email;
        public String phoneNumber;
    }


    public static class MXNotificationMessage {
        public String message;
        public Uri sound;
        public boolean handled;
    }

}
