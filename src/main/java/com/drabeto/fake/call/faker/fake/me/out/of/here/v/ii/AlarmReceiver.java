/*
 * Forwards every broadcast it receives to LibraryAlarmReceiver.onReceive, passing the tag
 * "FakeMe-II", a true flag and Main as the activity class.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeto.fake.call.library.LibraryAlarmReceiver;

public class AlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LibraryAlarmReceiver.onReceive(context, intent, "FakeMe-II", true, Main.class);
	}
}
