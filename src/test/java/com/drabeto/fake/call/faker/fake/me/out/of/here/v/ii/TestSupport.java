package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.drabeto.fake.call.library.CallActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** What the phone does around the app in these tests: its alarms, notifications and started activities. */
final class TestSupport {

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent nextStarted() {
		return shadowOf(app()).getNextStartedActivity();
	}

	static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
	}

	/** The alarm is set that many ms ahead (less the time the test took since). */
	static void assertDelay(long ms, ShadowAlarmManager.ScheduledAlarm alarm) {
		long ahead = alarm.triggerAtTime - System.currentTimeMillis();
		org.junit.Assert.assertTrue("alarm " + ahead + " ms ahead", ahead <= ms && ahead > ms - 3000);
	}

	/** Fires the alarm as the phone does when its time comes. */
	static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
		((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
		alarm.operation.send();
		idle();
	}

	static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static AlertDialog latestDialog() {
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		idle();
	}

	static String text(android.app.Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}

	static CharSequence title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle();
	}

	/** The phone's media decoder: plays whatever it is given; returns the players the app makes. */
	static java.util.List<android.media.MediaPlayer> mediaPlayers() {
		java.util.List<android.media.MediaPlayer> players = new java.util.ArrayList<android.media.MediaPlayer>();
		org.robolectric.shadows.ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
		return players;
	}

	/** Clears the app's state kept in statics, as a fresh process would. */
	static void freshProcess() {
		CallActivity.currentlyInCall = false;
		ShakeDetectService.serviceStarted = false;
	}
}
