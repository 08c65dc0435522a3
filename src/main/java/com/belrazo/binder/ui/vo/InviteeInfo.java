/*
 * Holds an invitee's name, email and invited flag; SortableItem wraps it with type 2, sorting by
 * the name and reading the email from it.
 */
package com.belrazo.binder.ui.vo;

public class InviteeInfo {
    private String name;

    private String email;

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

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean isInvited) {
        this.invited = isInvited;
    }
}
