/*
 * Plain mutable holder for a contact's email, first name and last name; setters store values
 * unchanged, and fields that are never set stay null.
 */
package com.belrazo.binder.model.viewmodel;

public class ContactInfoVO {
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	private String email;
    private String firstName;
    private String lastName;
}
