package com.syvilor.element;

/**
 * The initials field of a sign form: a signature stamp that holds the signer's initials image.
 */
public class SvgSignInitials extends SignatureStamp {

    @Override
    public int getSignFieldType() {
        return 70;
    }
}
