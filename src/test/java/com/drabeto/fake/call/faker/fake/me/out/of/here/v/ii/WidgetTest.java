/*
 * Robolectric tests of the home-screen widgets. ShadowAppWidgetManager places a widget and
 * inflates its layout. tap clicks a button, builds the StartAlarmActivity the click starts, checks
 * the alarm's delay and fires it, expecting an activity start. The 1x1 test also sets the custom
 * delay through SetWidgetDelay's number-picker dialog and checks that it is stored in ms under
 * widget_delay.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;

import com.drabeto.fake.call.library.SetWidgetDelay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private ShadowAppWidgetManager widgets;

	@Before
	public void setUp() {
		freshProcess();
		widgets = shadowOf(AppWidgetManager.getInstance(app()));
	}

	/** Taps a placed widget's button: the launcher sends its PendingIntent, which starts StartAlarmActivity. */
	private void tap(int widget, int button, long expectedDelay) throws Exception {
		// The click sends the button's PendingIntent; Robolectric only records the resulting
		// start, so the activity is built from that intent here.
		widgets.getViewFor(widget).findViewById(button).performClick();
		Intent start = nextStarted();
		assertEquals(StartAlarmActivity.class.getName(), start.getComponent().getClassName());
		// StartAlarmActivity must schedule the alarm and finish without staying on screen.
		assertTrue(Robolectric.buildActivity(StartAlarmActivity.class, start).create().get().isFinishing());
		assertDelay(expectedDelay, alarms().peekNextScheduledAlarm());
		// Firing the alarm must start an activity.
		fire(alarms().peekNextScheduledAlarm());
		assertNotNull(nextStarted());
	}

	@Test
	public void fourByOneButtonsCallAfterTheirDelays() throws Exception {
		// The four buttons are fixed at 1, 5, 20 and 60 seconds.
		int widget = widgets.createWidget(ButtonWidget4x1.class, R.layout.widget4x1);
		tap(widget, R.id.button_one, 1000);
		tap(widget, R.id.button_two, 5000);
		tap(widget, R.id.button_three, 20000);
		tap(widget, R.id.button_four, 60000);
	}

	/**
	 * Looks the picker up in the dialog's own view, not the activity's.
	 */
	private static NumberPicker picker(AlertDialog dialog, int id) {
		return (NumberPicker) dialog.findViewById(id);
	}

	@Test
	public void oneByOneUsesTheDelaySetForIt_cancelKeepsIt() throws Exception {
		int widget = widgets.createWidget(ButtonWidget1x1.class, R.layout.widget1x1);
		// A phone hands an explicit broadcast to its component alone; Robolectric also hands it to
		// every receiver of the action, so the 4x1 provider is kept out of this test.
		for (ShadowApplication.Wrapper receiver : shadowOf(app()).getRegisteredReceivers()) {
			if (receiver.broadcastReceiver instanceof ButtonWidget4x1) {
				app().unregisterReceiver(receiver.broadcastReceiver);
			}
		}
		// Before any delay is saved, the custom button uses 5000 ms, which the dialog shows as 5
		// seconds.
		tap(widget, R.id.button_custom, 5000);

		SetWidgetDelay setting = Robolectric.buildActivity(SetWidgetDelay.class).setup().get();
		AlertDialog dialog = latestDialog();
		assertEquals(5, picker(dialog, R.id.snooze_seconds_picker).getCurrent());
		picker(dialog, R.id.snooze_hours_picker).setCurrent(1);
		picker(dialog, R.id.snooze_minutes_picker).setCurrent(2);
		picker(dialog, R.id.snooze_seconds_picker).setCurrent(3);
		// 1 h 2 min 3 s is stored as (3600 + 120 + 3) * 1000 = 3723000 ms.
		press(dialog, AlertDialog.BUTTON_POSITIVE);
		assertTrue(setting.isFinishing());
		assertEquals(3723000, prefs().getLong("widget_delay", 0));
		tap(widget, R.id.button_custom, 3723000);

		// Reopening shows the stored hours and minutes; Cancel after changing the seconds to 9
		// must leave 3723000 unchanged.
		Robolectric.buildActivity(SetWidgetDelay.class).setup();
		dialog = latestDialog();
		assertEquals(1, picker(dialog, R.id.snooze_hours_picker).getCurrent());
		assertEquals(2, picker(dialog, R.id.snooze_minutes_picker).getCurrent());
		picker(dialog, R.id.snooze_seconds_picker).setCurrent(9);
		press(dialog, AlertDialog.BUTTON_NEGATIVE);
		assertEquals(3723000, prefs().getLong("widget_delay", 0));
	}
}
