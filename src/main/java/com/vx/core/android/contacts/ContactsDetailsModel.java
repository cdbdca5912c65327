package com.vx.core.android.contacts;

/** One number of a contact, with its phone type code as text. */
public class ContactsDetailsModel {

	private final String contactNumber, contactType;

	public ContactsDetailsModel(String contactNumber, String contactType) {
		this.contactNumber = contactNumber;
		this.contactType = contactType;
	}

	public String getContactNumber() {
		return contactNumber;
	}

	public String getContactType() {
		return contactType;
	}
}
