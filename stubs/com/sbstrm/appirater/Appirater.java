/*
 * Replacement for the rating-prompt library: it counts the app's launches and, at the
 * LAUNCHES_UNTIL_PROMPT-th, offers once to rate the app through its market link.
 */
package com.sbstrm.appirater;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class Appirater {

	static final int LAUNCHES_UNTIL_PROMPT = 10;

	public static void appLaunched(final Context context) {
		SharedPreferences prefs = context.getSharedPreferences("appirater", Context.MODE_PRIVATE);
		long launches = prefs.getLong("launch_count", 0) + 1;
		prefs.edit().putLong("launch_count", launches).commit();
		if (launches != LAUNCHES_UNTIL_PROMPT) {
			return;
		}
		new AlertDialog.Builder(context).setTitle("Rate this app")
				.setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				}).setNegativeButton("No, thanks", null).show();
	}
}
