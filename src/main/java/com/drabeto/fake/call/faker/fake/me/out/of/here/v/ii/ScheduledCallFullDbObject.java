/*
 * Holds a SugarRecord row of four string fields that are set only through the full constructor and
 * read back through getters. With no setters, a stored row changes only by writing a new object.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.content.Context;

import com.orm.SugarRecord;

/**
 * The stored full-version purchase marker: MainApplication writes it on a purchase and Main
 * checks its values at start.
 */
public class ScheduledCallFullDbObject extends SugarRecord<ScheduledCallFullDbObject> {
	private String callerNumber;
	private String callerDescription;
	private String callerLocation;
	private String timeAsLong;

	public ScheduledCallFullDbObject(Context context) {
		super(context);
	}

	/**
	 * All four values are stored as given; timeAsLong is not parsed or checked here.
	 */
	public ScheduledCallFullDbObject(Context context, String callerNumber, String callerDescription, String callerLocation, String timeAsLong) {
		super(context);
		this.callerNumber = callerNumber;
		this.callerDescription = callerDescription;
		this.callerLocation = callerLocation;
		this.timeAsLong = timeAsLong;
	}

	public String getCallerNumber() {
		return callerNumber;
	}

	public String getCallerDescription() {
		return callerDescription;
	}

	public String getCallerLocation() {
		return callerLocation;
	}

	public String getTimeAsLong() {
		return timeAsLong;
	}
}
