/*
 * Builds the settings screen from the preferences XML resource. Only when the starting intent
 * carries "FOR_FULL" as true does it also have MainApplication show its full-version dialog over
 * it.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.drabeto.fake.call.library.MainApplication;

/**
 * The settings screen; opened with "FOR_FULL" it offers the full version.
 */
public class Preferences extends SherlockPreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		if (getIntent().getBooleanExtra("FOR_FULL", false)) {
			MainApplication.showFullScreenDialog(this);
		}
	}
}
