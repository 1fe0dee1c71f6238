/*
 * Shows an incoming-call screen whose layout is chosen by the saved call-screen setting and whose
 * texts and photo come from the _CALL preference keys, then rings and vibrates. Answering silences
 * it and opens InCallActivity for a result. That result, or the decline button, runs endCall, and
 * endCall does its work only once. endCall writes the system call log when that setting is on,
 * then starts the activity carried in "class". The static currentlyInCall flag is raised in
 * onCreate and lowered in endCall and onDestroy.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.provider.CallLog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.Main;
import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R;

/**
 * Fake incoming-call screen: rings with the caller of the _CALL keys until the call is answered,
 * which opens InCallActivity, or declined. When the call ends, the activity of the "class" extra
 * is started with "resumeListening".
 */
public class CallActivity extends Activity {

	/**
	 * True while the call screen is up; the alarm receivers start no second call meanwhile.
	 */
	public static boolean currentlyInCall = false;

	/**
	 * Request code for InCallActivity; any result under it ends the call, whatever the result
	 * code.
	 */
	private static final int IN_CALL_REQUEST = 1;

	private SharedPreferences sharedPreferences;
	private Ringtone ringtone;
	private Vibrator vibrator;
	private long callStartTime;
	/**
	 * Zero until answered; logCall uses it to choose incoming or missed and to measure the
	 * duration.
	 */
	private long answerTime = 0;
	/**
	 * Guards endCall, which both the decline button and the in-call result can reach.
	 */
	private boolean callEnded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		currentlyInCall = true;
		callStartTime = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Shown over the lock screen and turning the screen on, as a real incoming call does.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			// An unknown id, and any exception while inflating, fall back to the incoming23
			// layout.
			switch (sharedPreferences.getInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_NATIVE)) {
				case Constants.CUSTOM_CALL_SCREEN_UI_HTC:
					setContentView(R.layout.incoming_htc);
					break;
				case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG:
				case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2:
					setContentView(R.layout.incoming_samsung);
					break;
				default:
					setContentView(R.layout.incoming23);
			}
		} catch (Exception e) {
			setContentView(R.layout.incoming23);
		}

		((TextView) findViewById(R.id.contact_number_incall)).setText(sharedPreferences.getString(Constants.SHARED_PREF_CALLER_NAME_CALL, "Private Number"));
		((TextView) findViewById(R.id.contact_numbersub_incall)).setText(sharedPreferences.getString(Constants.SHARED_PREF_CALLER_TYPE_CALL, "") + " "
				+ sharedPreferences.getString(Constants.SHARED_PREF_CALLER_NUMBER_CALL, ""));
		// A missing custom photo reads as "." and a missing contact id as -1.
		Main.setPhotoView(this, sharedPreferences, findViewById(R.id.contact_image), sharedPreferences.getString(Constants.SHARED_PREF_CUSTOM_PHOTO_CALL, "."),
				View.INVISIBLE, sharedPreferences.getLong(Constants.SHARED_PREF_CALLER_CONTACT_ID_CALL, -1));

		findViewById(R.id.answer_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopRinging();
				answerTime = System.currentTimeMillis();
				startActivityForResult(new Intent(CallActivity.this, InCallActivity.class), IN_CALL_REQUEST);
			}
		});
		findViewById(R.id.decline_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				endCall();
			}
		});

		startRinging();
	}

	private void startRinging() {
		String ringtoneUri = sharedPreferences.getString(Constants.SHARED_PREF_CUSTOM_RINGTONE_CALL, ".");
		try {
			// A stored "." means the default ringtone; any other string is parsed as a ringtone
			// URI.
			ringtone = RingtoneManager.getRingtone(this, ringtoneUri.equals(".") ? RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
					: Uri.parse(ringtoneUri));
			ringtone.play();
		} catch (Exception e) {
			// A ringtone that can't play leaves the screen up, silent.
		}
		if (sharedPreferences.getBoolean(Constants.SHARED_PREF_VIBRATE, true)) {
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern: start at once, vibrate 1000 ms, pause 1000 ms. Repeat index 0 loops it
			// until stopRinging cancels.
			vibrator.vibrate(new long[] { 0, 1000, 1000 }, 0);
		}
	}

	/**
	 * Called from answer, endCall and onDestroy, so it allows for a ringtone never created and for
	 * a second stop.
	 */
	private void stopRinging() {
		try {
			if (ringtone != null) {
				ringtone.stop();
			}
		} catch (Exception e) {
		}
		if (vibrator != null) {
			vibrator.cancel();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == IN_CALL_REQUEST) {
			endCall();
		}
	}

	private void endCall() {
		if (callEnded) {
			return;
		}
		callEnded = true;
		stopRinging();
		currentlyInCall = false;
		if (sharedPreferences.getBoolean(Constants.SHARED_PREF_LOG_CALL, false)) {
			logCall();
		}
		// Reads the target activity from the "class" extra, which whoever started this screen has
		// to supply.
		Intent resume = new Intent(this, (Class<?>) getIntent().getSerializableExtra("class"));
		resume.putExtra("resumeListening", true);
		startActivity(resume);
		finish();
	}

	private void logCall() {
		ContentValues values = new ContentValues();
		values.put(CallLog.Calls.NUMBER, sharedPreferences.getString(Constants.SHARED_PREF_CALLER_NUMBER_CALL, ""));
		values.put(CallLog.Calls.CACHED_NAME, sharedPreferences.getString(Constants.SHARED_PREF_CALLER_NAME_CALL, ""));
		values.put(CallLog.Calls.DATE, callStartTime);
		values.put(CallLog.Calls.TYPE, answerTime > 0 ? CallLog.Calls.INCOMING_TYPE : CallLog.Calls.MISSED_TYPE);
		// Duration in whole seconds: answered at 10 000 ms and ended at 75 500 ms gives 65; a
		// missed call gets 0.
		values.put(CallLog.Calls.DURATION, answerTime > 0 ? (System.currentTimeMillis() - answerTime) / 1000 : 0);
		values.put(CallLog.Calls.NEW, 1);
		try {
			// A failed insert is ignored, so the call still ends normally.
			getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopRinging();
		// Lowers the flag also when the activity is destroyed without going through endCall.
		currentlyInCall = false;
	}
}
