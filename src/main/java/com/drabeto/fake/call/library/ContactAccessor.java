/*
 * Declares the contact lookups used for the caller fields and hands out a single, lazily created
 * ContactAccessorNewApi to perform them.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

/**
 * Reads contacts for the caller fields; ContactAccessorNewApi is the ContactsContract one.
 */
public abstract class ContactAccessor {

	private static ContactAccessorNewApi instance;

	/**
	 * Creates the instance on the first call and returns that same object afterwards; its declared
	 * type is the concrete subclass, not ContactAccessor.
	 */
	public static ContactAccessorNewApi getInstance() {
		if (instance == null) {
			instance = new ContactAccessorNewApi();
		}
		return instance;
	}

	public abstract Intent getContactPickerIntent();

	public abstract String getNameColumn(boolean use_phone);

	public abstract String getNumberColumn(boolean use_phone);

	public abstract String getPersonIdColumn(boolean use_phone);

	public abstract String getContactPhoneNumber(Context ctx, long id);

	public abstract Drawable getContactImage(Context ctx, long id);

	public abstract String getContactEmail(Activity act, long id);

	public abstract String getContactName(Context ctx, long id);

	public abstract long getPersonIdFromPhoneId(ContentResolver contentResolver, long phone_id);
}
