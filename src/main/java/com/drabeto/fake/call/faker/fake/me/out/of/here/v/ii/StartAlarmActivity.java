package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Started by the widgets' buttons: schedules the quick call after the delay they carry, an int
 * under "time" (4x1) or a long under "<package>.time" (1x1), and finishes without a screen.
 */
public class StartAlarmActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		long delay = extras.getLong(getPackageName() + ".time", extras.getInt("time", 0));
		Main.scheduleFakeCall(this, PreferenceManager.getDefaultSharedPreferences(this), delay);
		finish();
	}
}
