/*
 * Re-registers alarms for stored scheduled calls and may then open Main. Every row flagged "f"
 * whose time is still ahead gets an RTC_WAKEUP alarm aimed at
 * FakeMeOutOfHereAlarmBroadcastReceiver, carrying the row id as a string "id" extra. Past or
 * cancelled calls are skipped. If "pref_start_on_boot" is true, Main is then started with
 * "bootFinished" set.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Iterator;
import java.util.List;

public class FakeMeOutOfHereBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("_TESTING_","BOOT RECEIVER!");
		
		// Retrieve list of scheduled calls and build new alarm schedules.
		List<ScheduledCallDbObject> scheduledCalls = ScheduledCallDbObject.listAll(ScheduledCallDbObject.class);
		if (scheduledCalls != null) {
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

	    	Context contextApp = context.getApplicationContext();

			Iterator<ScheduledCallDbObject> iterator = scheduledCalls.iterator();

			while (iterator.hasNext()) {
				ScheduledCallDbObject sco = iterator.next();

           		// Only the exact flag "f" is rescheduled; "t" or any other value is skipped.
           		if (sco.getCallCancelled().equals("f")) {
					
					long callTimeAlarm = Long.valueOf(sco.getTimeAsLong());
					
					// Only reschedule callTime's in the future
					if (callTimeAlarm > System.currentTimeMillis()) {
						// Pass id through to BroadcastReceiver so that the receiver can get more detail.
						
						Intent alarmIntent = new Intent(contextApp, FakeMeOutOfHereAlarmBroadcastReceiver.class);
						// Sent as a String because the alarm receiver casts the extra to String
						// before parsing it.
						alarmIntent.putExtra("id", sco.getId().toString());
						// The request code is the row id, so each call has its own PendingIntent;
						// FLAG_UPDATE_CURRENT replaces the extras of one that already exists with
						// that code.
						PendingIntent sender = PendingIntent.getBroadcast(contextApp, sco.getId().intValue(), alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
						alarmManager.set(AlarmManager.RTC_WAKEUP, callTimeAlarm, sender);
					}
				}
				
			}
			
		}
		
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		
		if (prefs.getBoolean("pref_start_on_boot", false)) {
			Intent fakeMeOutOfHere2MainActivity = new Intent(context, Main.class);
			// NO_HISTORY keeps Main off the back stack once left; NEW_TASK is needed to start it
			// from a receiver.
			fakeMeOutOfHere2MainActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);  
			fakeMeOutOfHere2MainActivity.putExtra("bootFinished", true);
			context.startActivity(fakeMeOutOfHere2MainActivity);
		}

	}
}
