/*
 * Drives Main through Robolectric against shared preferences and, where a test installs it,
 * FakeContacts. The tests cover first-start state and the welcome dialog, device-specific call
 * screens, saving typed caller fields, and picking contacts with one, several or no numbers. They
 * also cover phone type labels, choosing a gallery photo, and the menu with its rating prompt.
 * Several go on past Main by firing the scheduled alarm and checking the started intent, or by
 * building CallActivity from it.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.drabeto.fake.call.library.CallActivity;
import com.drabeto.fake.call.library.Constants;
import com.drabeto.fake.call.library.ContactAccessorNewApi;
import com.drabeto.fake.call.library.FakeCallerDetailsActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	@Before
	public void setUp() {
		// Runs before every test, so each begins from the state freshProcess leaves.
		freshProcess();
	}

	@Test
	public void firstStartShowsStoredCallerAndWelcomeOnce_countsLaunches() {
		prefs().edit().putString("cna", "Mom").putString("cnu", "5551234").putString("cty", "Home").commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Mom", text(main, R.id.edittext_caller_details_id_5));
		assertEquals("5551234", text(main, R.id.edittext_phone_number_id_8));
		assertEquals("Home", text(main, R.id.edittext_phone_type));
		assertTrue(text(main, R.id.start_stop_service_textview).startsWith("NOT Running"));
		assertEquals("Delay between shake and call: 3 seconds", text(main, R.id.textfield_delay_id_15));
		assertEquals("Force needed: Medium", text(main, R.id.textfield_shake_strength_id_12));
		assertEquals(1, prefs().getLong("opens", 0));
		assertFalse(prefs().getBoolean("is_sense", true));
		assertFalse(prefs().getBoolean("is_samsung", true));
		// With neither an HTC launcher nor a Samsung build, no call-screen id is written, so the
		// -1 default comes back.
		assertEquals(-1, prefs().getInt("custom_call_ui", -1));

		AlertDialog welcome = latestDialog();
		assertEquals("Welcome", title(welcome));
		press(welcome, AlertDialog.BUTTON_NEGATIVE);
		Robolectric.buildActivity(Main.class).setup();
		// Dismissing the welcome with its negative button keeps a second start from raising
		// another dialog, while the opens count still rises to 2.
		assertSame(welcome, latestDialog());
		assertEquals(2, prefs().getLong("opens", 0));
	}

	@Test
	public void htcOrSamsungDeviceGetsItsCallScreen() {
		ResolveInfo htc = new ResolveInfo();
		htc.activityInfo = new ActivityInfo();
		htc.activityInfo.name = "com.htc.launcher.Launcher";
		htc.activityInfo.packageName = "com.htc.launcher";
		// The HTC case is detected through the home launcher's package, so a resolve entry for the
		// HOME intent is faked.
		shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), htc);
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(prefs().getBoolean("is_sense", false));
		assertEquals(1, prefs().getInt("custom_call_ui", -1));

		prefs().edit().clear().commit();
		// Clearing preferences and removing the HTC launcher leave only the manufacturer for the
		// Samsung run.
		shadowOf(app().getPackageManager()).removeResolveInfosForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.htc.launcher");
		ShadowBuild.setManufacturer("samsung");
		Robolectric.buildActivity(Main.class).setup();
		assertTrue(prefs().getBoolean("is_samsung", false));
		assertEquals(2, prefs().getInt("custom_call_ui", -1));
	}

	@Test
	public void typedCallerIsKeptForTheNextStart() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((EditText) main.findViewById(R.id.edittext_caller_details_id_5)).setText("Boss");
		((EditText) main.findViewById(R.id.edittext_phone_number_id_8)).setText("999");
		((EditText) main.findViewById(R.id.edittext_phone_type)).setText("Work");
		// Checked before any second start, so the value is saved as it is typed rather than when
		// Main stops.
		assertEquals("Boss", prefs().getString("cna", null));
		Main again = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("Boss", text(again, R.id.edittext_caller_details_id_5));
		assertEquals("999", text(again, R.id.edittext_phone_number_id_8));
		assertEquals("Work", text(again, R.id.edittext_phone_type));
	}

	/**
	 * Clicks the contacts button, checks that it asked for ACTION_PICK, and feeds back a
	 * FakeContacts URI for the id as an OK result.
	 */
	private static Main pickContact(Main main, long id) {
		main.findViewById(R.id.imagebutton_from_contacts_id_9).performClick();
		Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, picker.getAction());
		shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FakeContacts.contact(id)));
		return main;
	}

	@Test
	public void contactPickedFillsTheCaller_severalNumbersOfferAPick_noneEmptiesIt() throws Exception {
		FakeContacts.install();
		Main main = pickContact(Robolectric.buildActivity(Main.class).setup().get(), 1);
		assertEquals("Dave", text(main, R.id.edittext_caller_details_id_5));
		assertEquals("111", text(main, R.id.edittext_phone_number_id_8));
		assertEquals("Mobile", text(main, R.id.edittext_phone_type));
		assertEquals("Dave", prefs().getString("cfn", null));
		assertEquals(".", prefs().getString("cpho", null));
		// The contact's ringtone rings in the next call
		Main.scheduleFakeCall(app(), prefs(), 0);
		fire(alarms().peekNextScheduledAlarm());
		assertEquals("content://media/ringtone/7", prefs().getString("crtcall", null));
		assertEquals(CallActivity.class.getName(), nextStarted().getComponent().getClassName());
		// Cleared by hand because no CallActivity is built here whose onDestroy would lower the
		// static flag before later alarms.
		CallActivity.currentlyInCall = false;

		pickContact(main, 2);
		AlertDialog pick = latestDialog();
		assertEquals("Pick a number", title(pick));
		// Eve has two numbers, so a chooser lists them in "type: number" form; item 1 is the work
		// number.
		assertEquals("Work: 333", shadowOf(pick).getItems()[1]);
		shadowOf(pick).clickOnItem(1);
		assertEquals("Eve", text(main, R.id.edittext_caller_details_id_5));
		assertEquals("333", prefs().getString("cnu", null));
		assertEquals("Work", prefs().getString("cty", null));

		pickContact(main, 3);
		assertEquals("Frank", text(main, R.id.edittext_caller_details_id_5));
		// Frank has no number, so the number is emptied and the stored ringtone key falls back to
		// ".".
		assertEquals("", prefs().getString("cnu", null));
		assertEquals(".", prefs().getString("crt", null));
	}

	@Test
	public void phoneTypeLabelsMapBothWays_unknownCodesAndLabelsGiveOther() {
		assertEquals("Mobile", FakeCallerDetailsActivity.getStringForType(2));
		assertEquals(19, FakeCallerDetailsActivity.getTypeForString(FakeCallerDetailsActivity.getStringForType(19)));
		// Code 12 renders as "Unknown", yet "Unknown" maps back to 7, so not every code
		// round-trips; null also maps to 7.
		assertEquals("Unknown", FakeCallerDetailsActivity.getStringForType(12));
		assertEquals(7, FakeCallerDetailsActivity.getTypeForString("Unknown"));
		assertEquals(7, FakeCallerDetailsActivity.getTypeForString(null));
		FakeContacts.install();
		// No contact matches the number (FakeContacts answers that lookup with null), so the
		// number itself comes back as the name.
		assertEquals("555", ContactAccessorNewApi.getContactNameFromNumber(app(), "555"));
	}

	@Test
	public void galleryPhotoShowsOnMainAndInTheCall() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ImageButton photo = (ImageButton) main.findViewById(R.id.imagebutton_contact_image);
		android.graphics.drawable.Drawable before = photo.getDrawable();
		photo.performClick();
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		// The PNG is written to the temp file before the result arrives, since Main reads the
		// picture from there and the returned intent is empty.
		try (FileOutputStream out = new FileOutputStream(Constants.TEMP_PHOTO_FILE)) {
			Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertEquals(Constants.TEMP_PHOTO_FILE, prefs().getString("cpho", null));
		assertTrue(prefs().getBoolean("use_cust", false));
		assertNotSame(before, photo.getDrawable());

		main.findViewById(R.id.fake_now_button).performClick();
		fire(alarms().peekNextScheduledAlarm());
		CallActivity call = Robolectric.buildActivity(CallActivity.class, nextStarted()).setup().get();
		// The chosen photo carries into the call screen built from the intent the alarm started.
		assertEquals(View.VISIBLE, call.findViewById(R.id.contact_image).getVisibility());

		// A picked file that is no picture leaves the photo as it was
		org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
		new FileOutputStream(Constants.TEMP_PHOTO_FILE).close();
		android.graphics.drawable.Drawable chosen = photo.getDrawable();
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertSame(chosen, photo.getDrawable());
	}

	@Test
	public void menuOpensHelpRatingScheduleSettingsAndUnlock_ratingPromptOnce() {
		// Both preferences are preset before the first start; the rating prompt is checked only on
		// the start after the menu checks.
		prefs().edit().putBoolean("ftds", true).commit();
		app().getSharedPreferences("appirater", 0).edit().putLong("launch_count", 8).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// Item id 1 is the unlock entry; the ids clicked below are 4 for help, 3 for the store
		// page, 2 for the schedule list, 0 for settings and 1 for unlock.
		assertEquals("Unlock Full App", menu.findItem(1).getTitle());

		shadowOf(main).clickMenuItem(4);
		assertEquals("Help", title(latestDialog()));
		shadowOf(main).clickMenuItem(3);
		assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
		shadowOf(main).clickMenuItem(2);
		assertEquals(FakeMeOutOfHereScheduleCalls.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(main).clickMenuItem(0);
		assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());
		shadowOf(main).clickMenuItem(1);
		// Unlock starts an activity with FOR_FULL set to true, the extra Preferences reacts to.
		assertTrue(nextStarted().getBooleanExtra("FOR_FULL", false));
		main.findViewById(R.id.button_additional_settings).performClick();
		assertEquals(Preferences.class.getName(), nextStarted().getComponent().getClassName());

		Robolectric.buildActivity(Main.class).setup();
		AlertDialog rate = latestDialog();
		assertEquals("Rate this app", title(rate));
		press(rate, AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=" + app().getPackageName(), nextStarted().getDataString());
		Robolectric.buildActivity(Main.class).setup();
		// A third start brings no new dialog once the prompt was answered.
		assertSame(rate, latestDialog());
	}
}
