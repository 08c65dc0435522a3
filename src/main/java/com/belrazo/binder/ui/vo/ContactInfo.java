/*
 * Holds a person's first name, last name, position, phone number and email as plain strings. Each
 * has a getter and setter with no checks. Every field stays null until set, and no field depends
 * on another, so they can be filled in any order.
 */
package com.belrazo.binder.ui.vo;

public class ContactInfo {
    private String firstName;
    private String lastName;
    private String position;
    private String phoneNum;
    private String email;

    public String getFirstName() {
        return this.firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return this.lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPhoneNum() {
        return this.phoneNum;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public String getEmail() {
        return this.email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPosition() {
        return this.position;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
