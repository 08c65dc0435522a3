/*
 * Gives null-safe access to a User's wrapped Contact outside this package.
 */
package com.belrazo.sdk.common.model;

import com.belrazo.binder.model.entity.Contact;

public class UserModelHelper {

    public static Contact getUserObject(User user) {
        return user == null ? null : user.getUserObject();
    }

}
