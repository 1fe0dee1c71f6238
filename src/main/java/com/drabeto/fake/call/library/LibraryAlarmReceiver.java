/*
 * Turns a fired fake-call alarm into either nothing visible or a launched CallActivity. The
 * integer "id" extra picks the source: -1 means a shake call, and any other value is the number of
 * a scheduled call. If a call screen is already up, the only effect is cancelling the notification
 * tagged TAG with id 2. Otherwise the chosen source's caller details are copied into one shared
 * set of keys ending in "call" or "c" before CallActivity starts, unless that source's cancelled
 * flag is set.
 */
package com.drabeto.fake.call.library;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

public class LibraryAlarmReceiver{
	
	/**
	 * The "id" extra must be a String holding an integer. A missing extra, a non-String value or
	 * non-numeric text throws, and the catch at the end only prints the stack trace, so no call
	 * screen starts.
	 */
	public static void onReceive(Context context, Intent intent, String TAG, boolean DEBUG, Class mainClass) {
			try {
				Bundle bundle = intent.getExtras();
				int idval = Integer.parseInt((String) bundle.get("id"));
				
				// While CallActivity.currentlyInCall is true, a second call screen is never
				// launched; only the pending notification is removed.
				if(CallActivity.currentlyInCall) {
					NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
					notificationManager.cancel(TAG, 2);
				}
				else {
					Intent i = new Intent(context, CallActivity.class);	
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The caller's main class travels to CallActivity as an extra, since Class is
					// Serializable.
					i.putExtra("class", mainClass);
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				
					if (idval == -1) { //Came from a shake call
						if(DEBUG) Log.d(TAG, "Shake call");
						// A cancelled shake call returns before any preference is written or any
						// activity starts. Every shake call shares the single "ciscancelled" flag,
						// while scheduled calls have one flag per id.
						if(prefs.getBoolean("ciscancelled", false)) { return; }
						Editor editor = prefs.edit();
						// The shake call's settings keys ("cfn", "cna" and so on) are copied into
						// the per-call keys, so both branches leave the same keys filled. The
						// defaults match the ones the debug log reads back.
						editor.putString("cfncall", prefs.getString("cfn", "Private Number"));
						editor.putString("cnacall", prefs.getString("cna", "Private Number"));
						editor.putString("cnucall", prefs.getString("cnu", ""));
						editor.putString("crtcall", prefs.getString("crt", "."));
						editor.putString("ctycall", prefs.getString("cty", ""));
						editor.putLong("ccidc", prefs.getLong("ccid", -1));
						editor.putString("cphoc", prefs.getString("cpho", "."));
						// commit writes synchronously, so the copied values are stored before
						// startActivity runs below.
						editor.commit();
						if(DEBUG){
							Log.d(TAG,prefs.getString("cfncall", "Private Number"));
							Log.d(TAG,prefs.getString("cnacall", "Private Number"));
							Log.d(TAG,prefs.getString("cnucall", ""));
							Log.d(TAG,prefs.getString("crtcall", "."));
							Log.d(TAG,prefs.getString("ctycall", ""));
							Log.d(TAG,String.valueOf(prefs.getLong("ccidc", -1)));
							Log.d(TAG,prefs.getString("cphoc", "."));
						}
						
						//Remove notification
						NotificationManager notificationManager  = (NotificationManager) context.getSystemService(Service.NOTIFICATION_SERVICE);
						notificationManager.cancel(TAG, 2);
					}
					else { //Came from a scheduled call
						if(DEBUG) Log.d(TAG, "Scheduled call");
						// Scheduled keys carry the id as a suffix. For id 3, "scccancelled3" is
						// checked, then "sccname3", "scdn3" and the others are copied into the
						// same call keys the shake branch fills.
						if(prefs.getBoolean("scccancelled"+idval, false)) { return; }
						Editor editor = prefs.edit();
						editor.putString("cfncall", prefs.getString("sccname"+idval, "Private Number"));
						editor.putString("cnacall", prefs.getString("scdn"+idval, "Private Number"));
						editor.putString("cnucall", prefs.getString("sccnum"+idval, ""));
						editor.putString("crtcall", prefs.getString("scru"+idval, "."));
						editor.putString("ctycall", prefs.getString("scctype"+idval, ""));
						editor.putLong("ccidc", prefs.getLong("scccid"+idval, -1));
						editor.putString("cphoc", prefs.getString("scpu"+idval, "."));
						editor.commit();
						if(DEBUG){
							Log.d(TAG,prefs.getString("cfncall", "Private Number"));
							Log.d(TAG,prefs.getString("cnacall", "Private Number"));
							Log.d(TAG,prefs.getString("cnucall", ""));
							Log.d(TAG,prefs.getString("crtcall", "."));
							Log.d(TAG,prefs.getString("ctycall", ""));
							Log.d(TAG,String.valueOf(prefs.getLong("ccidc", -1)));
							Log.d(TAG,prefs.getString("cphoc", "."));
						}
					}

					// Reached by both branches unless a cancelled flag returned early. Only the
					// shake branch also cancels the notification first.
					context.startActivity(i);
				}
				
			} catch(Exception e){
				e.printStackTrace();
			}
		}
}
