/*
 * Reads contact data through the ContactsContract provider: a contact picker intent, phone
 * numbers, display names, photos, e-mail addresses and the mapping from a phone row to its
 * contact. The overridden methods implement the ContactAccessor contract, and the static helpers
 * can be called without an instance. Each query opens a cursor and closes it before returning. On
 * a miss the methods return "", -1, null or ".", depending on the method.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

public class ContactAccessorNewApi extends ContactAccessor {
	@Override
	public Intent getContactPickerIntent() {
		Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
		return intent;
	}
	
	@Override
	public String getNameColumn(boolean use_phone) {
		return ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME;
	}

	@Override
	public String getNumberColumn(boolean use_phone) {
		return ContactsContract.CommonDataKinds.Phone.NUMBER;
	}

	@Override
	public String getPersonIdColumn(boolean use_phone) {
		return BaseColumns._ID;
	}

	@Override
	public String getContactPhoneNumber(Context ctx, long id) {
		Uri phone_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		phone_uri = Uri.parse(phone_uri.toString() + "/" + id);
		Cursor c = ctx.getContentResolver().query(phone_uri, null, null, null, null);
		while( c.moveToNext() ) {
			String s = c.getString(c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			if( s != null ) {
				c.close();
				return s;
			}
		}
		c.close();
		return "";
	}
	
	/**
	 * Collects every Phone row whose CONTACT_ID equals contactId, pairing each number with a text
	 * label. For example, a TYPE of "2" becomes "Mobile" through getStringForType. A TYPE that is
	 * null or not an integer makes parseInt throw, and the label falls back to "Other".
	 */
	public static ArrayList<ContactData> getContactPhoneNumbers(Context ctx, long contactId) {
		ArrayList<ContactData> phoneList = new ArrayList<ContactData>();
		
		ContentResolver cr = ctx.getContentResolver();
		Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);
		while (phones.moveToNext())
		{
		   ContactData cpd = new ContactData();
		   cpd.setPhoneNumber(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)));
		   try {
			   cpd.setPhoneType(FakeCallerDetailsActivity.getStringForType(Integer.parseInt(phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)))));
		   }catch(Exception e) {
			   cpd.setPhoneType("Other");
		   }
		   phoneList.add(cpd);
		}
		phones.close();
		
		return phoneList;
	}	
	
	/**
	 * Looks up a display name for a phone number and returns the input number unchanged when
	 * nothing matches or the query throws.
	 */
	public static String getContactNameFromNumber(Context context, String number) {
		// define the columns I want the query to return
		String[] projection = new String[] {
			ContactsContract.Contacts._ID,
			ContactsContract.Contacts.DISPLAY_NAME,
			ContactsContract.CommonDataKinds.Phone.TYPE,
			ContactsContract.CommonDataKinds.Phone.LABEL,
			ContactsContract.CommonDataKinds.Phone.NUMBER};

		// query time
		Cursor c = null;
		try {
			// Restricts Data rows to the phone MIME type and compares data1, the Phone.NUMBER
			// column, with PHONE_NUMBERS_EQUAL, which tolerates formatting differences between
			// stored and given numbers.
			c = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI, 
				projection, 
				"mimetype='vnd.android.cursor.item/phone_v2' AND PHONE_NUMBERS_EQUAL(data1,?)", 
				new String[] {String.valueOf(number)}, 
				null);
			if (c != null && c.moveToFirst()) {
				// Index 1 of the projection is DISPLAY_NAME, and only the first matching row is
				// used.
				number = c.getString(1);
			}
			
		} catch(Exception e) {
		} finally {
			if(c!=null) {
				c.close();
			}
		}
		return number;
	}	
	
	@Override
	public Drawable getContactImage(Context ctx, long id) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri);
	    if( input == null ) {
	    	return null;
	    }
	    Bitmap bitmap = BitmapFactory.decodeStream(input);
	    try { input.close(); } catch (Exception e) { }
    	return new BitmapDrawable(bitmap);

	}
	
	/**
	 * Opens the photo stream only to test whether a photo exists and closes it at once. With no
	 * photo it returns ".", the same default InCallActivity uses for
	 * SHARED_PREF_CUSTOM_PHOTO_CALL.
	 */
	public static String getContactPhotoUriString(Context ctx, long id) {
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
	    InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(ctx.getContentResolver(), uri);
	    if( input == null ) {
	    	return ".";
	    }
	    try { input.close(); } catch (Exception e) { }
    	return uri.toString();
	}
	
    @Override
    public String getContactEmail(Activity act, long id) {
        String[] projection = {
                ContactsContract.CommonDataKinds.Email.CONTACT_ID,
                ContactsContract.CommonDataKinds.Email.DATA
        };
        // The contact id is passed as a bound selection argument rather than concatenated into the
        // selection string.
        Cursor emailCur = act.getContentResolver().query(
        		ContactsContract.CommonDataKinds.Email.CONTENT_URI,
        		projection,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{id+""},
                null);
    	try {
	        // return the first non-null address of the contact
	        while (emailCur.moveToNext())
	        {
	            String mail = emailCur.getString(
	                    emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
	
	            if (mail != null)
	            {
	            	// Returning from inside try still runs the finally block, so the cursor is
	            	// closed on this path too.
	            	return mail;
	            }
	
	        }
        } catch(Exception e) {
        	// Any failure while reading is only printed, and the method falls through to return
        	// "".
        	e.printStackTrace();
        } finally {
        	emailCur.close();
        }
    	return "";
    }
	
	@Override
	public String getContactName(Context ctx, long id) {
		Cursor cur = ctx.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, ContactsContract.Contacts._ID + " = " + id, null, null);
		while( cur.moveToNext() ) {
			String s = cur.getString(cur.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
			if( s != null ) {
				cur.close();
				return s;
			}
		}
		cur.close();
		return "";
	}

	@Override
	public long getPersonIdFromPhoneId(ContentResolver contentResolver, long phone_id) {
		Uri phone_uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		phone_uri = Uri.parse(phone_uri.toString() + "/" + phone_id);
		Cursor cur = contentResolver.query(phone_uri, null, null, null, null);
		if( cur.getCount() < 1 ) {
			cur.close();
			return -1;
		}
		cur.moveToFirst();
		long personId = cur.getLong(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
		cur.close();
		return personId;
	}
}
