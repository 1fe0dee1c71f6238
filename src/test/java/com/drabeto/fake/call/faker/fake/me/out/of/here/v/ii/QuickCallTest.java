/*
 * Robolectric tests of the quick fake call. Fake-now, the 5 s button, the custom pickers and
 * scheduleFakeCall each arm an alarm; firing it starts CallActivity for the stored caller.
 * Answering hands over to InCallActivity and declining ends the call. Either way, the call
 * finishes by starting Main with resumeListening and, when pref_call_log is set, writes an
 * incoming or missed call-log row. The static CallActivity.currentlyInCall is set while ringing
 * and cleared at the end; a second alarm during a call starts nothing.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.drabeto.fake.call.library.CallActivity;
import com.drabeto.fake.call.library.InCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowContentResolver.InsertStatement;

@RunWith(RobolectricTestRunner.class)
public class QuickCallTest {

	@Before
	public void setUp() {
		freshProcess();
	}

	/**
	 * Fires the next scheduled alarm, requires the started activity to be CallActivity, and builds
	 * it from that same Intent so the screen sees the extras the alarm path set.
	 */
	private static CallActivity ring() throws Exception {
		fire(alarms().peekNextScheduledAlarm());
		Intent call = nextStarted();
		assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
		return Robolectric.buildActivity(CallActivity.class, call).setup().get();
	}

	private static InsertStatement lastCallLogEntry() {
		java.util.List<InsertStatement> inserts = shadowOf(app().getContentResolver()).getInsertStatements();
		// Takes the content resolver's last recorded insert, which must target the call log;
		// earlier inserts are ignored.
		InsertStatement last = inserts.get(inserts.size() - 1);
		assertEquals(CallLog.Calls.CONTENT_URI, last.getUri());
		return last;
	}

	@Test
	public void fakeNowRingsTheTypedCaller_answerOpensInCallScreenUntilTouched() throws Exception {
		prefs().edit().putBoolean("pref_call_log", true).commit();
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		((EditText) main.findViewById(R.id.edittext_caller_details_id_5)).setText("Alice");
		((EditText) main.findViewById(R.id.edittext_phone_number_id_8)).setText("555");
		((EditText) main.findViewById(R.id.edittext_phone_type)).setText("Mobile");
		main.findViewById(R.id.fake_now_button).performClick();
		ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Fake-now arms an alarm one second out at FakeMeOutOfHereAlarmBroadcastReceiver and,
		// unlike the 5 s button, posts no cancel notification.
		assertDelay(1000, alarm);
		assertEquals(FakeMeOutOfHereAlarmBroadcastReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertNull(notifications().getNotification(Main.LOG_TAG, 2));

		CallActivity call = ring();
		assertTrue(CallActivity.currentlyInCall);
		assertEquals("Alice", text(call, R.id.contact_number_incall));
		// The sub line is the typed type, a space, then the number: Mobile and 555 give "Mobile
		// 555".
		assertEquals("Mobile 555", text(call, R.id.contact_numbersub_incall));
		Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		// A second alarm during the call starts nothing
		main.findViewById(R.id.fake_now_button).performClick();
		fire(alarms().peekNextScheduledAlarm());
		assertNull(nextStarted());

		// Answering stops vibration and starts InCallActivity for a result, which later decides
		// how CallActivity ends.
		call.findViewById(R.id.answer_button).performClick();
		assertFalse(shadowOf(vibrator).isVibrating());
		Intent inCallIntent = shadowOf(call).getNextStartedActivityForResult().intent;
		InCallActivity inCall = Robolectric.buildActivity(InCallActivity.class, inCallIntent).setup().get();
		assertEquals("Alice", text(inCall, R.id.contact_number_incall));
		assertEquals("Mobile 555", text(inCall, R.id.contact_numbersub_incall));
		// Just over a second of real time plus idle() makes the counter tick once, shown as 00:01
		// in mm:ss.
		Thread.sleep(1200);
		idle();
		assertEquals("00:01", text(inCall, R.id.counter_incall));

		View screen = inCall.findViewById(R.id.relative_layout);
		long now = SystemClock.uptimeMillis();
		// A touch at mid height leaves the screen open. A touch on the bottom pixel row finishes
		// it with RESULT_OK, and the counter then stays at 00:01.
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, screen.getHeight() / 2, 0));
		assertFalse(inCall.isFinishing());
		screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, screen.getHeight() - 1, 0));
		assertTrue(inCall.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(inCall).getResultCode());
		Thread.sleep(1100);
		idle();
		assertEquals("the timer stops with the call", "00:01", text(inCall, R.id.counter_incall));

		// Passing RESULT_OK back to CallActivity finishes it and clears currentlyInCall. It also
		// starts Main with resumeListening and logs an incoming call with the typed number and
		// name.
		shadowOf(call).receiveResult(inCallIntent, Activity.RESULT_OK, null);
		assertTrue(call.isFinishing());
		assertFalse(CallActivity.currentlyInCall);
		Intent back = nextStarted();
		assertEquals(Main.class.getName(), back.getComponent().getClassName());
		assertTrue(back.hasExtra("resumeListening"));
		InsertStatement logged = lastCallLogEntry();
		assertEquals(CallLog.Calls.INCOMING_TYPE, logged.getContentValues().get(CallLog.Calls.TYPE));
		assertEquals("555", logged.getContentValues().get(CallLog.Calls.NUMBER));
		assertEquals("Alice", logged.getContentValues().get(CallLog.Calls.CACHED_NAME));
	}

	@Test
	public void declinedCallIsLoggedAsMissed_inTheChosenScreenStyle() throws Exception {
		// With pref_vibrate false nothing vibrates, and custom_call_ui 1 selects the style whose
		// background is 0xFF1B5E20.
		prefs().edit().putBoolean("pref_call_log", true).putBoolean("pref_vibrate", false).putString("cna", "Bob").putInt("custom_call_ui", 1).commit();
		// A zero delay still goes through an alarm, which ring() then fires.
		Main.scheduleFakeCall(app(), prefs(), 0);
		CallActivity call = ring();
		assertEquals(0xFF1B5E20, ((ColorDrawable) call.findViewById(R.id.relative_layout).getBackground()).getColor());
		assertFalse(shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

		// Declining finishes without an in-call screen, and the call is logged as MISSED_TYPE.
		call.findViewById(R.id.decline_button).performClick();
		assertTrue(call.isFinishing());
		assertFalse(CallActivity.currentlyInCall);
		assertTrue(nextStarted().hasExtra("resumeListening"));
		assertEquals(CallLog.Calls.MISSED_TYPE, lastCallLogEntry().getContentValues().get(CallLog.Calls.TYPE));
	}

	@Test
	public void delayedCallPostsCancelNotification_tappingItDropsOnlyThatCall() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The 5 s button posts a notification with tag Main.LOG_TAG and id 2, titled "Fake call
		// scheduled".
		main.findViewById(R.id.fake_5sec_button).performClick();
		ScheduledAlarm fiveSeconds = alarms().peekNextScheduledAlarm();
		assertDelay(5000, fiveSeconds);
		Notification notification = notifications().getNotification(Main.LOG_TAG, 2);
		assertEquals("Fake call scheduled", shadowOf(notification).getContentTitle());
		assertEquals("Fake call registered", notification.tickerText);

		// The tap starts Main with an Intent that makes it finish during create and remove the
		// notification. The five-second alarm then fires but starts nothing.
		notification.contentIntent.send();
		Intent cancel = nextStarted();
		Main cancelling = Robolectric.buildActivity(Main.class, cancel).create().get();
		assertTrue(cancelling.isFinishing());
		assertNull(notifications().getNotification(Main.LOG_TAG, 2));
		fire(fiveSeconds);
		assertNull(nextStarted());

		// A new fake-now still rings, so the cancel dropped the earlier call alone.
		main.findViewById(R.id.fake_now_button).performClick();
		ring();
	}

	@Test
	public void customTimeFromThePickers() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		// The pickers give 1 h 2 min 3 s, so the delay is 3600000 + 120000 + 3000 = 3723000 ms.
		main.findViewById(R.id.fake_custom_button).performClick();
		android.app.AlertDialog dialog = latestDialog();
		((NumberPicker) dialog.findViewById(R.id.snooze_hours_picker)).setCurrent(1);
		((NumberPicker) dialog.findViewById(R.id.snooze_minutes_picker)).setCurrent(2);
		((NumberPicker) dialog.findViewById(R.id.snooze_seconds_picker)).setCurrent(3);
		press(dialog, android.app.AlertDialog.BUTTON_POSITIVE);
		assertDelay(3723000, alarms().peekNextScheduledAlarm());
	}

	@Test
	public void alarmReceiverStartsTheQuickCallUnlessCancelled() {
		// While ciscancelled is true the broadcast starts nothing. Once it is false, the same
		// Intent starts CallActivity and "Carol" appears under cnacall.
		prefs().edit().putString("cna", "Carol").putBoolean("ciscancelled", true).commit();
		Intent alarm = new Intent(app(), AlarmReceiver.class).putExtra("id", "-1");
		app().sendBroadcast(alarm);
		idle();
		assertNull(nextStarted());

		prefs().edit().putBoolean("ciscancelled", false).commit();
		app().sendBroadcast(alarm);
		idle();
		assertEquals(CallActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("Carol", prefs().getString("cnacall", null));
	}
}
