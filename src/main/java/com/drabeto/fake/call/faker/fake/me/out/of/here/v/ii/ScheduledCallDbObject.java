/*
 * Keeps one scheduled fake call as a SugarRecord row whose fields are all strings, including the
 * call time and the cancelled flag. An entry is made either empty through the Context-only
 * constructor or complete through the one taking every field. Single fields are then read or
 * changed through the getters and setters. toString turns the stored time back into a number to
 * render the entry as a two-line list row.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.content.Context;

import com.orm.SugarRecord;

import java.text.DateFormat;
import java.util.Date;

/**
 * A stored scheduled call. timeAsLong is the call time in ms as text; callCancelled is "t" once
 * the user deleted it and "f" while it is live.
 */
public class ScheduledCallDbObject extends SugarRecord<ScheduledCallDbObject> {
	private String callerNumber;
	private String callerDescription;
	private String callerLocation;
	private String callerContactId;
	private String callerPhotoUri;
	private String callerRingtoneUri;
	/**
	 * Epoch milliseconds kept as decimal text; toString parses it, so a null or non-numeric value
	 * makes that call throw.
	 */
	private String timeAsLong;
	/**
	 * Expected to hold "t" or "f"; nothing in this class checks the value.
	 */
	private String callCancelled;

	public ScheduledCallDbObject(Context context) {
		super(context);
	}

	public ScheduledCallDbObject(Context context, String callerNumber, String callerDescription, String callerLocation, String callerContactId,
			String callerPhotoUri, String callerRingtoneUri, String timeAsLong, String callCancelled) {
		super(context);
		this.callerNumber = callerNumber;
		this.callerDescription = callerDescription;
		this.callerLocation = callerLocation;
		this.callerContactId = callerContactId;
		this.callerPhotoUri = callerPhotoUri;
		this.callerRingtoneUri = callerRingtoneUri;
		this.timeAsLong = timeAsLong;
		this.callCancelled = callCancelled;
	}

	public String getCallerNumber() {
		return callerNumber;
	}

	public void setCallerNumber(String callerNumber) {
		this.callerNumber = callerNumber;
	}

	public String getCallerDescription() {
		return callerDescription;
	}

	public void setCallerDescription(String callerDescription) {
		this.callerDescription = callerDescription;
	}

	public String getCallerLocation() {
		return callerLocation;
	}

	public void setCallerLocation(String callerLocation) {
		this.callerLocation = callerLocation;
	}

	public String getCallerContactId() {
		return callerContactId;
	}

	public void setCallerContactId(String callerContactId) {
		this.callerContactId = callerContactId;
	}

	public String getCallerPhotoUri() {
		return callerPhotoUri;
	}

	public void setCallerPhotoUri(String callerPhotoUri) {
		this.callerPhotoUri = callerPhotoUri;
	}

	public String getCallerRingtoneUri() {
		return callerRingtoneUri;
	}

	public void setCallerRingtoneUri(String callerRingtoneUri) {
		this.callerRingtoneUri = callerRingtoneUri;
	}

	public String getTimeAsLong() {
		return timeAsLong;
	}

	public void setTimeAsLong(String timeAsLong) {
		this.timeAsLong = timeAsLong;
	}

	public String getCallCancelled() {
		return callCancelled;
	}

	public void setCallCancelled(String callCancelled) {
		this.callCancelled = callCancelled;
	}

	/**
	 * The row of the schedule list: the caller, then the call's date and time.
	 */
	@Override
	public String toString() {
		// Example: description "Boss", number "999" and a numeric time string give "Boss 999", a
		// newline, then that instant in the default locale's short date and time format.
		return callerDescription + " " + callerNumber + "\n"
				+ DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(Long.parseLong(timeAsLong)));
	}
}
