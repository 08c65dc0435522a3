package com.belrazo.binder.ui.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain holder filled through setters; nothing is validated and invited starts false. Invitee
 * reads its name and email but not its phone number.
 */
public class ContactInfo2 {
    /**
     * Displayed name
     */
    private String name;
    /**
     * Email address for contact
     */
    private String email;
    /**
     *  Phone number for contact
     */
    private String phoneNum;


    private List<Object> entries = new ArrayList<Object>();
    private boolean invited;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }
}
