/*
 * Robolectric tests of scheduled calls. Saving the schedule dialog writes a ScheduledCallDbObject
 * row, lists it, and arms an alarm whose id extra is the row id. Editing keeps a single live row,
 * and deleting stores "t" as the row's cancelled value. FakeMeOutOfHereAlarmBroadcastReceiver
 * rings only for an existing, uncancelled row and copies its caller fields into preferences.
 * FakeMeOutOfHereBootReceiver re-arms live future rows after boot. The pickers carry only hour,
 * minute and second, so a time already past today moves to the next day.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.drabeto.fake.call.library.CallActivity;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class ScheduleCallsTest {

	private static final long HOUR = 3600000;

	@Before
	public void setUp() {
		freshProcess();
	}

	/** Fills the open call dialog with a caller and the time of day of the given instant, and saves it. */
	private static void save(String name, long at) {
		AlertDialog dialog = latestDialog();
		((EditText) dialog.findViewById(R.id.fake_caller_name_edittext)).setText(name);
		((EditText) dialog.findViewById(R.id.fake_caller_number_edittext)).setText("4242");
		((EditText) dialog.findViewById(R.id.fake_caller_type_edittext)).setText("Work");
		// Only the time of day is copied from the instant; the date is dropped, so the screen must
		// choose the day itself.
		Calendar time = Calendar.getInstance();
		time.setTimeInMillis(at);
		((NumberPicker) dialog.findViewById(R.id.hours_picker)).setCurrent(time.get(Calendar.HOUR_OF_DAY));
		((NumberPicker) dialog.findViewById(R.id.minutes_picker)).setCurrent(time.get(Calendar.MINUTE));
		((NumberPicker) dialog.findViewById(R.id.seconds_picker)).setCurrent(time.get(Calendar.SECOND));
		press(dialog, AlertDialog.BUTTON_POSITIVE);
	}

	private static ScheduledAlarm lastAlarm() {
		List<ScheduledAlarm> all = alarms().getScheduledAlarms();
		return all.get(all.size() - 1);
	}

	@Test
	public void newCallIsListedAndArmed_pastTimeMovesToTomorrow_editKeepsOneRow_deleteCancelsForGood_contactEditReplacesTheCall() throws Exception {
		FakeMeOutOfHereScheduleCalls screen = Robolectric.buildActivity(FakeMeOutOfHereScheduleCalls.class).setup().get();
		screen.findViewById(R.id.schedule_new_layout).performClick();
		long inTwoHours = System.currentTimeMillis() + 2 * HOUR;
		// The alarm must fall within 2000 ms of the chosen instant, allowing for the clock moving
		// and for the milliseconds the pickers drop.
		save("Zed", inTwoHours);
		ScheduledCallDbObject row = ScheduledCallDbObject.listAll(ScheduledCallDbObject.class).get(0);
		assertEquals("Zed", row.getCallerDescription());
		// New rows store "f" as their cancelled value.
		assertEquals("f", row.getCallCancelled());
		assertEquals(1, screen.getListAdapter().getCount());
		assertTrue(screen.getListAdapter().getItem(0).toString().startsWith("Zed 4242"));
		ScheduledAlarm alarm = lastAlarm();
		assertEquals(String.valueOf(row.getId()), shadowOf(alarm.operation).getSavedIntent().getStringExtra("id"));
		assertEquals(inTwoHours, alarm.triggerAtTime, 2000);

		// Menu item 0 opens the edit dialog. Saving it keeps one row, now with the new name.
		screen.getListView().performItemClick(null, 0, 0);
		shadowOf(latestDialog()).clickOnItem(0);
		idle();
		long anHourAgo = System.currentTimeMillis() - HOUR;
		save("Zoe", anHourAgo);
		List<ScheduledCallDbObject> rows = ScheduledCallDbObject.listAll(ScheduledCallDbObject.class);
		assertEquals(1, rows.size());
		assertEquals("Zoe", rows.get(0).getCallerDescription());
		// An hour ago has already passed today, so the alarm is set 24 hours after it. For
		// example, saving at 10:00 with 09:00 fires at 09:00 the next day.
		assertEquals(anHourAgo + 24 * HOUR, lastAlarm().triggerAtTime, 2000);
		assertEquals(1, screen.getListAdapter().getCount());

		screen.getListView().performItemClick(null, 0, 0);
		// Menu item 1 keeps the row but marks it "t", and the list drops it.
		shadowOf(latestDialog()).clickOnItem(1);
		idle();
		assertEquals("t", ScheduledCallDbObject.listAll(ScheduledCallDbObject.class).get(0).getCallCancelled());
		assertEquals(0, screen.getListAdapter().getCount());

		// Reopened from Main's menu, the deleted call stays gone
		shadowOf(Robolectric.buildActivity(Main.class).setup().get()).clickMenuItem(2);
		// Menu item 2 on Main starts the schedule screen, built here from that Intent so the
		// deleted row can be seen to stay hidden.
		screen = Robolectric.buildActivity(FakeMeOutOfHereScheduleCalls.class, nextStarted()).setup().get();
		assertEquals(0, screen.getListAdapter().getCount());

		// An edit that picks a contact replaces the edited call
		FakeContacts.install();
		// A fresh call is saved first, and its alarm is kept in edited so the test can show later
		// that it no longer rings.
		screen.findViewById(R.id.schedule_new_layout).performClick();
		save("Zed", inTwoHours);
		ScheduledAlarm edited = lastAlarm();
		screen.getListView().performItemClick(null, 0, 0);
		shadowOf(latestDialog()).clickOnItem(0);
		idle();
		latestDialog().findViewById(R.id.choose_from_contacts).performClick();
		Intent picker = nextStarted();
		// The picker returns contact 1, which fills the dialog before saving.
		shadowOf(screen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(FakeContacts.contact(1)));
		press(latestDialog(), AlertDialog.BUTTON_POSITIVE);
		// Exactly one row has callCancelled = "f", so picking a contact during an edit replaced
		// the call rather than adding one.
		rows = ScheduledCallDbObject.find(ScheduledCallDbObject.class, "callCancelled=?", "f");
		assertEquals(1, rows.size());
		assertEquals("Dave", rows.get(0).getCallerDescription());
		fire(edited);
		assertNull(nextStarted());
		assertTrue(Robolectric.buildActivity(FakeMeOutOfHereScheduleCalls.class).setup().get().getListAdapter().getItem(0).toString().startsWith("Dave"));
	}

	private static long store(String name, long at, String cancelled) {
		// Saves a row directly with number 777, type Home and the trigger time as a string,
		// bypassing the dialog, and returns its generated id.
		ScheduledCallDbObject call = new ScheduledCallDbObject(app(), "777", name, "Home", "-1", ".", ".", String.valueOf(at), cancelled);
		call.save();
		return call.getId();
	}

	private static void alarmFor(long id) {
		app().sendBroadcast(new Intent(app(), FakeMeOutOfHereAlarmBroadcastReceiver.class).putExtra("id", String.valueOf(id)));
		idle();
	}

	@Test
	public void alarmRingsOnlyLiveCalls_bootReArmsLiveFutureCalls() {
		long now = System.currentTimeMillis();
		long live = store("Yan", now + HOUR, "f");
		store("Old", now - HOUR, "f");
		long cancelled = store("Gone", now + HOUR, "t");

		// A cancelled id and an id with no row (999) start nothing. The live row starts
		// CallActivity and fills cnacall, cnucall and ctycall from its name, number and type.
		alarmFor(cancelled);
		alarmFor(999);
		assertNull(nextStarted());
		alarmFor(live);
		assertEquals(CallActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Yan", prefs().getString("cnacall", null));
		assertEquals("777", prefs().getString("cnucall", null));
		assertEquals("Home", prefs().getString("ctycall", null));

		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
		new FakeMeOutOfHereBootReceiver().onReceive(app(), boot);
		// Boot arms one alarm, for the live future row; the past and cancelled rows get none.
		// Nothing starts unless pref_start_on_boot is set, and then the started Intent carries
		// bootFinished.
		assertEquals(1, alarms().getScheduledAlarms().size());
		assertEquals(String.valueOf(live), shadowOf(lastAlarm().operation).getSavedIntent().getStringExtra("id"));
		assertNull(nextStarted());

		prefs().edit().putBoolean("pref_start_on_boot", true).commit();
		new FakeMeOutOfHereBootReceiver().onReceive(app(), boot);
		assertTrue(nextStarted().hasExtra("bootFinished"));
	}
}
