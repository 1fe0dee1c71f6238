package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void startsWithStoredCaller() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("cna", "Mom").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Mom", ((EditText) main.findViewById(R.id.edittext_caller_details_id_5)).getText().toString());
	}
}
