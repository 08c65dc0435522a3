/*
 * Adds a local checked flag to a contact, kept only in this object, and reads a sequence and an
 * acceptance status from stored properties.
 */
package com.belrazo.binder.model.entity;

public class CheckableMember extends Contact{
    private boolean checked;

    public long getSequence(){
        return super.getLong("sequence");
    }

    public boolean isAccepted() {
        return super.getInt("status") == 30;
    }

    public boolean isChecked(){
        return checked;
    }

    public void setChecked(boolean isChecked){
        checked = isChecked;
    }

}
