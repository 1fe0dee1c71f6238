/*
 * Runs as a started and bound service. onStartCommand loads the force threshold and the interval
 * from the default shared preferences, registers for accelerometer events and posts an ongoing
 * notification. Each sample's total force is compared with the previous one; a drop from above the
 * threshold to below it counts a shake, which is passed to the callback a client set through the
 * binder. The count falls back to zero when a non-shake sample arrives more than the interval
 * after the last shake. stopSampling and onDestroy undo the registration and the notification.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;

import com.drabeto.fake.call.library.Constants;

/**
 * Listens to the accelerometer in the background and reports each counted shake to the
 * callback Main registers; Main starts the fake call once the count is reached.
 */
public class ShakeDetectService extends Service implements SensorEventListener {

	/** Whether the service listens to shakes; Main sets it when it starts the service. */
	public static boolean serviceStarted = false;

	private SensorManager sensorManager;
	/**
	 * Set and cleared only through the binder; shakes that arrive while it is null are counted but
	 * not reported.
	 */
	private IAccelerometer callback;
	private boolean sampling = false;

	private double forceThreshold;
	private int maxInterval;
	private double totalForcePrev = 0;
	private long lastShakeTime = 0;
	private int shakeCounter = 0;

	/**
	 * stopSampling stops listening before calling stopSelf, so the sensor and the notification are
	 * released even while a binding keeps the service object alive.
	 */
	private final ISamplingService.Stub binder = new ISamplingService.Stub() {
		public void setCallback(IBinder binder) {
			callback = IAccelerometer.Stub.asInterface(binder);
		}

		public void removeCallback() {
			callback = null;
		}

		public void stopSampling() {
			stopListening();
			stopSelf();
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The guard keeps a repeated start from registering the listener twice or zeroing a count
		// in progress.
		if (!sampling) {
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			forceThreshold = prefs.getFloat(Constants.SHARED_PREF_SHAKE_FORCE_THRESHOLD, Constants.SHAKE_FORCE_DEFAULT);
			maxInterval = prefs.getInt(Constants.SHARED_PREF_SHAKE_MAX_INTERVAL, Constants.SHAKE_MAX_INTERVAL_DEFAULT);
			shakeCounter = 0;
			sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
			sampling = true;
			serviceStarted = true;
			showNotification();
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return START_STICKY;
	}

	private void showNotification() {
		// Tapping the notification opens Main with "stopService" set; the stop itself is left to
		// Main.
		Intent stopIntent = new Intent(this, Main.class);
		stopIntent.putExtra("stopService", true);
		Notification notification = new Notification.Builder(this).setSmallIcon(R.drawable.ic_status_bar)
				.setContentTitle(getString(R.string.app_name)).setContentText(getString(R.string.stop_service))
				.setContentIntent(PendingIntent.getActivity(this, Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
				.setOngoing(true).build();
		((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).notify(Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID, notification);
	}

	private void stopListening() {
		if (sampling) {
			sensorManager.unregisterListener(this);
			sampling = false;
			((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel(Constants.SERVICE_STATUS_BAR_NOTIFICATION_ID);
		}
		serviceStarted = false;
	}

	@Override
	public void onDestroy() {
		stopListening();
		super.onDestroy();
	}

	public void onSensorChanged(SensorEvent se) {
		// Normalised to Earth's gravity, counted as Main's own listener counts them
		double x = se.values[SensorManager.DATA_X] / SensorManager.GRAVITY_EARTH;
		double y = se.values[SensorManager.DATA_Y] / SensorManager.GRAVITY_EARTH;
		double z = se.values[SensorManager.DATA_Z] / SensorManager.GRAVITY_EARTH;
		double totalForce = Math.sqrt(x * x + y * y + z * z);
		long now = System.currentTimeMillis();

		// Counts on the falling edge: with a threshold of 1.5, a previous force of 1.8 followed by
		// 1.2 adds one, while 1.2 followed by 1.8 adds nothing.
		if (totalForce < forceThreshold && totalForcePrev > forceThreshold) {
			lastShakeTime = now;
			shakeCounter++;
			if (callback != null) {
				try {
					callback.shake(true, shakeCounter);
				} catch (RemoteException e) {
					Log.e(Main.LOG_TAG, "RemoteException", e);
				}
			}
		} else if (lastShakeTime != 0 && now - lastShakeTime > maxInterval) {
			// Example with an interval of 1000 ms: a shake at t=0 and the next non-shake sample at
			// t=1200 reset the count. lastShakeTime stays set, so later quiet samples keep it at
			// zero.
			shakeCounter = 0;
		}
		// Stored for every sample, so each edge test compares two consecutive readings.
		totalForcePrev = totalForce;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
