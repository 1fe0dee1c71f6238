/*
 * Turns an alarm broadcast into a fake call screen. It parses the string "id" extra and, if
 * CallActivity.currentlyInCall is set, only clears the "FakeMe-II" notification with id 2.
 * Otherwise it copies caller details into the call preference keys (cfncall, cnacall, ccidc, cphoc
 * and so on) and starts CallActivity with Main passed as "class". Id -1 takes the details from the
 * base keys (cfn, cna, crt ...), and any other id loads a ScheduledCallDbObject row. Cancelled
 * calls, missing rows and any exception end the broadcast without starting the activity.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drabeto.fake.call.library.CallActivity;

import java.util.List;

public class FakeMeOutOfHereAlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	
    	try {

			// The extra must be a numeric String; a missing or non-numeric value throws into the
			// empty catch, so nothing is shown.
			int id = Integer.parseInt((String)intent.getExtras().get("id"));
	
			// Check if already in call
			if (CallActivity.currentlyInCall) {
	            NotificationManager notificationManager =
	                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	
	            notificationManager.cancel("FakeMe-II",2);
	        } else {
	
	        	// Start Activity below
				Intent i = new Intent(context, CallActivity.class);
				
				// Needed because the activity is started from a receiver's context rather than an
				// activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	
	            // Pass the activity class through
	            i.putExtra("class", Main.class);
	
	            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	            
	            if (id == -1) {
	            	// A stored "ciscancelled" of true stops before anything is written or shown.
	            	if (prefs.getBoolean("ciscancelled", false)) {
	            		return;
	            	}
	            	
	                SharedPreferences.Editor editor = prefs.edit();
	            	// Unset base keys fall back to "Unknown" for names, "." for ringtone and
	            	// photo, "" for number and location, and -1 for contact id.
	            	editor.putString("cfncall", prefs.getString("cfn", "Unknown"));
	            	editor.putString("cnacall", prefs.getString("cna", "Unknown"));
	            	editor.putString("cnucall", prefs.getString("cnu", ""));
	            	editor.putString("crtcall", prefs.getString("crt", "."));
	            	editor.putString("ctycall", prefs.getString("cty", ""));
	            	editor.putLong("ccidc", prefs.getLong("ccid", -1));
	            	editor.putString("cphoc", prefs.getString("cpho", "."));
	            	editor.putBoolean("use_cust_call", prefs.getBoolean("use_cust", false));
	                // commit writes synchronously, so the values are stored before startActivity
	                // runs.
	                editor.commit();

	                NotificationManager notificationManager =
			                    (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		            notificationManager.cancel("FakeMe-II",2);
	            } else {
	            	
	            	// Looks up the row whose id equals the parsed number, e.g. id 7 binds "7".
	            	List<ScheduledCallDbObject> sco = ScheduledCallDbObject.find(ScheduledCallDbObject.class, "id=?", String.valueOf(id));

	            	// A row deleted since the alarm was set gives an empty list and no call.
	            	if (sco == null || sco.size() == 0) {
	            		return;
	            	}
	            	
	            	// If call has been cancelled by user then don't show activity
	            	if (sco.get(0).getCallCancelled().equals("t")) {
	            		// Only the exact string "t" counts as cancelled.
	            		return;
	            	}
	            	
	            	// Load parameters of the scheduled call
	            	SharedPreferences.Editor editor = prefs.edit();
	            	
	            	// Both name keys receive the caller description.
	            	editor.putString("cfncall", sco.get(0).getCallerDescription());
	            	editor.putString("cnacall", sco.get(0).getCallerDescription());
	            	editor.putString("cnucall", sco.get(0).getCallerNumber());
	            	editor.putString("crtcall", sco.get(0).getCallerRingtoneUri());
	            	editor.putString("ctycall", sco.get(0).getCallerLocation());
	            	// A non-numeric contact id throws here, before commit, so no preferences
	            	// change and no call is shown.
	            	editor.putLong("ccidc", Long.parseLong(sco.get(0).getCallerContactId()));
	            	editor.putString("cphoc", sco.get(0).getCallerPhotoUri());
	            	// Scheduled calls always clear the custom flag, whatever the base "use_cust"
	            	// holds.
	            	editor.putBoolean("use_cust_call", false);
	                editor.commit();
	            	
	            }
	            
				context.startActivity(i);

	        }
		} catch (Exception e) {
		}
		
    }
}
