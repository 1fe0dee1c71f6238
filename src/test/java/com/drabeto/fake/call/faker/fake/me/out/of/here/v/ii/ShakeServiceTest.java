/*
 * Robolectric tests of the shake-to-call flow: setUp gives the shadow SensorManager an
 * accelerometer, creates ShakeDetectService and registers its binder so Main's bindService reaches
 * it. Each test then drives Main, feeds acceleration readings through move, and checks the
 * scheduled alarm, the notifications and the static serviceStarted flag. The app keeps state in
 * statics, so freshProcess clears them first. hostStartsService must follow whatever starts the
 * service, since Robolectric only records the start intent and the test delivers it to the
 * controller itself.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import static com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.drabeto.fake.call.library.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeServiceTest {

	private SensorManager sensors;
	private Sensor accelerometer;
	private ServiceController<ShakeDetectService> service;

	@Before
	public void setUp() {
		freshProcess();
		prefs().edit().putBoolean("ftds", true).commit();
		sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager starts with no sensors; without this getDefaultSensor gives
		// null and no reading reaches a listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// The phone creates the service that Main binds to and starts
		service = Robolectric.buildService(ShakeDetectService.class).create();
		// Robolectric does not create a service on bind; mapping the component to this created
		// service's binder makes Main's bindService connect to this same instance.
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), ShakeDetectService.class), service.get().onBind(null));
	}

	/**
	 * Each repetition sends one reading of gravities times g on the x axis, then one of exactly 1
	 * g, so move(3, 4) gives four 3 g peaks, each followed by rest. All events carry the same
	 * timestamp. idle then runs what was posted to the main looper.
	 */
	private void move(float gravities, int times) {
		for (int i = 0; i < times; i++) {
			for (float g : new float[] { gravities, 1 }) {
				shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
						.setValues(new float[] { g * SensorManager.GRAVITY_EARTH, 0, 0 }).setTimestamp(1).build());
			}
		}
		idle();
	}

	/**
	 * Fails unless the next recorded start is ShakeDetectService, then delivers that intent as
	 * onStartCommand with start id 1.
	 */
	private void hostStartsService() {
		Intent started = shadowOf(app()).getNextStartedService();
		assertEquals(ShakeDetectService.class.getName(), started.getComponent().getClassName());
		service.withIntent(started).startCommand(0, 1);
	}

	@Test
	public void toggleListens_shakesPastTheCountScheduleTheCall_itsNotificationCancelsIt_toggleAgainStops() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		TextView status = (TextView) main.findViewById(R.id.start_stop_service_textview);
		// Tapping the toggle shows the Please note dialog and requests the service start.
		main.findViewById(R.id.start_stop_service_layout).performClick();
		assertTrue(status.getText().toString().startsWith("Running"));
		assertEquals("Please note", title(latestDialog()));
		hostStartsService();
		Notification listening = notifications().getNotification(Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID);
		assertTrue((listening.flags & Notification.FLAG_ONGOING_EVENT) != 0);

		// Six 1.5 g readings and four 3 g shakes schedule nothing, and the fifth 3 g shake sets
		// the alarm about 3000 ms ahead, so the 1.5 g readings are not counted.
		move(1.5f, 6);
		assertNull(alarms().peekNextScheduledAlarm());
		move(3, 4);
		assertNull(alarms().peekNextScheduledAlarm());
		move(3, 1);
		assertDelay(3000, alarms().peekNextScheduledAlarm());
		// Its cancel notification cancels the call and leaves the service listening
		notifications().getNotification(Main.LOG_TAG, 2).contentIntent.send();
		// Sending the PendingIntent only records the activity start; building Main from it runs
		// the cancel handling that sets ciscancelled.
		Robolectric.buildActivity(Main.class, nextStarted()).create();
		assertTrue(prefs().getBoolean("ciscancelled", false));
		assertTrue(ShakeDetectService.serviceStarted);
		// The cancelled call's alarm still exists, but firing it must start no activity.
		fire(alarms().peekNextScheduledAlarm());
		assertNull(nextStarted());
		assertTrue(shadowOf(listening.contentIntent).getSavedIntent().hasExtra("stopService"));

		// A second tap stops everything: the flag, the sensor listener and the ongoing
		// notification go, and the service stops itself.
		main.findViewById(R.id.start_stop_service_layout).performClick();
		assertFalse(ShakeDetectService.serviceStarted);
		assertTrue(status.getText().toString().startsWith("NOT Running"));
		assertFalse(shadowOf(sensors).hasListener(service.get()));
		assertNull(notifications().getNotification(Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		Robolectric.buildActivity(Main.class, new Intent(app(), Main.class).putExtra("resumeListening", true)).create();
	}

	@Test
	public void offItRemindsOnShakes_restartStartsIt_itsNotificationStopsIt() throws Exception {
		Robolectric.buildActivity(Main.class).setup();
		// Three shakes while the service is off are enough for the reminder, fewer than the five
		// that schedule a call.
		move(3, 3);
		assertEquals("Not listening to shakes", title(latestDialog()));

		// restartService starts the service directly, without the toggle.
		Robolectric.buildActivity(Main.class, new Intent(app(), Main.class).putExtra("restartService", true)).create();
		assertTrue(ShakeDetectService.serviceStarted);
		hostStartsService();

		notifications().getNotification(Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID).contentIntent.send();
		Main stopping = Robolectric.buildActivity(Main.class, nextStarted()).create().get();
		assertTrue(stopping.isFinishing());
		assertFalse(ShakeDetectService.serviceStarted);
		assertEquals(ShakeDetectService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
		// Robolectric only records stopService, so destroy is run here to reach onDestroy, where
		// the listener and the notification must be dropped.
		service.destroy();
		assertFalse(shadowOf(sensors).hasListener(service.get()));
		assertNull(notifications().getNotification(Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID));
	}

	@Test
	public void bootStartsListening_shakesThenScheduleTheCall_itsScreenLetsGoOfTheService() throws Exception {
		// bootFinished makes Main start the service and finish at once.
		ActivityController<Main> boot = Robolectric.buildActivity(Main.class, new Intent(app(), Main.class).putExtra("bootFinished", true)).create();
		assertTrue(boot.get().isFinishing());
		hostStartsService();
		idle();
		// Destroying the boot screen must leave no bound connection, while the started service
		// keeps counting shakes.
		boot.destroy();
		assertTrue(shadowOf(app()).getBoundServiceConnections().isEmpty());
		move(3, 5);
		assertDelay(3000, alarms().peekNextScheduledAlarm());
		Robolectric.buildActivity(Main.class, new Intent(app(), Main.class).putExtra("resumeListening", true)).create();
	}
}
