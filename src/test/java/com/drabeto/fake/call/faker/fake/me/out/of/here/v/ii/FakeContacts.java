/*
 * Answers contact queries for the tests in place of the system contacts provider. A contact URI
 * yields one row built from its id, and the phone data URI yields numbers chosen by the end of the
 * selection text. Any other URI returns null, and writes are ignored.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts: 1 Dave (one mobile number, a ringtone), 2 Eve (mobile and work), 3 Frank
 * (no number). None has a photo.
 */
public class FakeContacts extends ContentProvider {

	/**
	 * Registering under ContactsContract.AUTHORITY routes the app's contact queries during a test
	 * to this provider.
	 */
	static void install() {
		ProviderInfo info = new ProviderInfo();
		info.authority = ContactsContract.AUTHORITY;
		Robolectric.buildContentProvider(FakeContacts.class).create(info);
	}

	static Uri contact(long id) {
		return Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("contacts")) {
			MatrixCursor contact = new MatrixCursor(projection);
			long id = Long.parseLong(uri.getLastPathSegment());
			// The row fills the caller's projection in order (id, name, then ringtone), so the
			// projection must have exactly three columns; id 1 picks index 0, "Dave".
			contact.addRow(new Object[] { id, new String[] { "Dave", "Eve", "Frank" }[(int) id - 1], id == 1 ? "content://media/ringtone/7" : null });
			return contact;
		}
		if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
			MatrixCursor phones = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE });
			// Only the end of the selection is matched: "= 1" gives contact 1's number, "= 2"
			// gives contact 2's two, and anything else gives an empty cursor. Type 2 is mobile and
			// 3 is work.
			if (selection.endsWith("= 1")) {
				phones.addRow(new Object[] { "111", "2" });
			} else if (selection.endsWith("= 2")) {
				phones.addRow(new Object[] { "222", "2" });
				phones.addRow(new Object[] { "333", "3" });
			}
			return phones;
		}
		return null; // no photos
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
