package com.drabeto.fake.call.library;

/**
 * One phone number of a contact and its type label, e.g. "Mobile".
 */
public class ContactData {
	private String phoneNumber;
	private String phoneType;

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getPhoneType() {
		return phoneType;
	}

	public void setPhoneType(String phoneType) {
		this.phoneType = phoneType;
	}

	/**
	 * The row of the "Pick a number" list, e.g. "Mobile: 555 1234".
	 */
	@Override
	public String toString() {
		return phoneType + ": " + phoneNumber;
	}
}
