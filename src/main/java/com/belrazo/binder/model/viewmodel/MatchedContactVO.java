/*
 * Extends Contact with three match flags for email, name and organization, which start false; the
 * copy constructor takes only the item id and object id from the source Contact.
 */
package com.belrazo.binder.model.viewmodel;

import com.belrazo.binder.model.entity.Contact;

public class MatchedContactVO extends Contact{
	private boolean emailMatched;
	private boolean nameMatched;
	private boolean orgMatched;
	public MatchedContactVO(Contact c) {
		super.setItemId(c.getItemId());
		super.setObjectId(c.getObjectId());
	}
	public boolean isEmailMatched() {
		return emailMatched;
	}
	public void setEmailMatched(boolean emailMatched) {
		this.emailMatched = emailMatched;
	}
	public boolean isNameMatched() {
		return nameMatched;
	}
	public void setNameMatched(boolean nameMatched) {
		this.nameMatched = nameMatched;
	}
	public boolean isOrgMatched() {
		return orgMatched;
	}
	public void setOrgMatched(boolean orgMatched) {
		this.orgMatched = orgMatched;
	}
}
