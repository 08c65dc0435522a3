package com.syvilor.element;

/**
 * The date field of a sign form: a text box that gets the signing date as its contents.
 */
public class SignDateElement extends TextBox {

    @Override
    public int getSignFieldType() {
        return 80;
    }
}
