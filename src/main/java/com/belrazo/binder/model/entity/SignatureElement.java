/*
 * Extends a page element with its signee, rebuilt only when the stored signee id changes. It also
 * has two flags: isSigned reads the stored property, and the sign-completed flag is a local value
 * set by the caller.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

public class SignatureElement extends Element {

    private Signee signee;
    private boolean signed;

    public Signee getSignee() {
        String signeeId = super.getString("element_signature_signee");
        if(!StringUtils.isEmpty(signeeId)) {
            if(signee == null || !StringUtils.equals(signee.getItemId(), signeeId)) {
                signee = new Signee();
                signee.setItemId(signeeId);
                signee.setObjectId(objectId);
            }
        } else {
            signee = null;
        }
        return signee;
    }

    public boolean isSigned() {
        return super.getBoolean("is_signed");
    }

    public boolean isSignCompleted() {
        return signed;
    }

    public void setSignCompleted(boolean signCompleted) {
        this.signed = signCompleted;
    }
}
