/*
 * Drives the main screen of a fake incoming call app: the user enters a caller's name, number,
 * type and photo, and can schedule a fake call after a fixed or custom delay or arm a background
 * shake detection service. Text fields and seek bars write their values straight into the default
 * SharedPreferences, which onCreate reads back and the alarm receiver and service share. Once
 * bindSamplingService connects, the service reports shakes through the iAccelerometer stub, whose
 * shake method schedules the call via the instance scheduleFakeCall.
 * ShakeDetectService.serviceStarted is the shared flag that decides whether this activity listens
 * to the accelerometer itself, and when it does, it only uses shakes to warn that the service is
 * off. The static helpers take their Activity, preferences and views as arguments, but still share
 * the static scaledWidth, sender and alarmManager fields.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Environment;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.applovin.sdk.AppLovinSdk;
import com.drabeto.fake.call.library.Constants;
import com.drabeto.fake.call.library.ContactAccessorNewApi;
import com.drabeto.fake.call.library.ContactData;
import com.drabeto.fake.call.library.MainApplication;
import com.drabeto.fake.call.library.RecordingDbObject;
import com.sbstrm.appirater.Appirater;
import com.urbanairship.push.PushManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import net.robotmedia.billing.BillingController;
import net.robotmedia.billing.BillingRequest;
import net.robotmedia.billing.helper.AbstractBillingObserver;
import net.robotmedia.billing.model.Transaction;

public class Main extends SherlockActivity {
	/**
	 * Also serves as the notification tag: every notify call uses it with id 2, and the
	 * cancelTimer branch of onCreate cancels that same tag and id, so the tag and id must stay in
	 * step.
	 */
	public static final String LOG_TAG = "FakeMe-II";

	public static final boolean DEBUG = true;

	/**
	 * Number of milliseconds in a Second
	 */
	public static final long SECONDS_TO_MS_MULTIPLIER = 1000;

	/**
	 * Number of milliseconds in a Minute
	 */
	public static final long MINUTES_TO_MS_MULTIPLIER = 60 * 1000;

	/**
	 * Number of milliseconds in an Hour
	 */
	public static final long HOURS_TO_MS_MULTIPLIER = 60 * 60 * 1000;
	
	/**
	 * Whether a fake call is currently being initiated
	 */
	private static boolean initiatingFakeCall = false;
	
	/**
	 * Both scheduleFakeCall variants overwrite these with the latest pending broadcast and the
	 * alarm service, so they only ever refer to the most recently scheduled fake call.
	 */
	public static PendingIntent sender = null;
	public static AlarmManager alarmManager = null;
	/**
	 * Pixel edge of the square caller photo; 50 until onCreate recomputes it from the screen
	 * density. It is static so the static handleContactChoiceResult can scale contact photos to
	 * the same size.
	 */
	private static int scaledWidth = 50;
	
	/**
	 * Bundle key that onSaveInstanceState uses to record whether the shake service flag was set.
	 */
	private static final String SAMPLING_SERVICE_ACTIVATED_KEY = "serviceActive";
	
	/**
	 * Saves one EditText to preferences on every edit: afterTextChanged commits the field's full
	 * text under prefsKey through the activity's sharedPreferences, so onCreate can restore it on
	 * the next launch.
	 */
	public class FieldsTextWatcher implements TextWatcher {
		EditText editText;
		SharedPreferences prefs;
		String prefsKey;
		
		public FieldsTextWatcher(EditText editText, SharedPreferences prefs, String prefsKey) {
			this.editText = editText;
			this.prefs = prefs;
			this.prefsKey = prefsKey;
		}
		
		
		/**
		 * commit() writes synchronously, so each keystroke causes a preference write before the
		 * call returns.
		 */
		public void afterTextChanged(Editable s) {
			Editor editor = sharedPreferences.edit();
			editor.putString(prefsKey, editText.getText().toString());
			editor.commit();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
	}
	
	
	
	/**
	 * Default shared preferences; holds the caller fields ("cna", "cnu", "cty"), the photo keys,
	 * the delay "d", shake settings "sft", "smi", "scm", and one-time flags such as "already" and
	 * "ftds".
	 */
	private SharedPreferences sharedPreferences;
	
	/* Accelerometer crunching */
	private SensorManager mSensorManager;
	/**
	 * In-activity accelerometer listener, registered only while ShakeDetectService.serviceStarted
	 * is false; it detects shakes just to tell the user that the service is not running.
	 */
	private SensorEventListener mSensorListener;
	
	/* Service starting/stopping */
	LinearLayout startServiceButton;
	private ImageView startServiceImageView;
	private ImageView stopServiceImageView;
	private TextView startStopText;
	
	/* Caller detail fields */
	EditText callerDetailsEditText = null;
	EditText phoneNumberEditText = null;
	EditText phoneTypeEditText = null;
	ImageButton contactImageButton = null;

	AbstractBillingObserver mBillingObserver = null;
	
	/* Contact picking from Contacts */
	private final ContactAccessorNewApi mContactAccessor = ContactAccessorNewApi.getInstance();
	
	/**
	 * State of the edge detector in onSensorChanged: the previous magnitude, the time of the last
	 * counted shake (0 until the first one) and how many shakes were counted without a pause
	 * longer than SHAKE_INTERVAL.
	 */
	private double totalForcePrev = 0;
	private long lastShakeTime = 0;
	private int shakeCounter = 0;
	
	/**
	 * Measured in multiples of Earth's gravity, because onSensorChanged divides each axis by
	 * GRAVITY_EARTH; a phone lying still reads about 1.0.
	 */
	private static final double FORCE_THRESHOLD = 1.55f;
	private static final int SHAKE_INTERVAL = 500;
	private static final int MIN_NUMBER_OF_SHAKES = 3;
	
	private MainApplication application; // The application instance
	
	/**
	 * Seek bars start at 0, so these offsets shift progress to real values: interval progress 400
	 * means 500 ms, count progress 1 means 3 shakes, and power progress 550 means (550 + 1000) /
	 * 1000 = 1.55 g.
	 */
	private static final int INTERVAL_PROGRESS_ADDITION = 100;
	private static final int COUNT_PROGRESS_ADDITION = 2;
	private static final int POWER_PROGRESS_ADDITION = 1000;
	private static final float POWER_SEEKBAR_MULTIPLIER = 1000;
	
	/**
	 * Last values computed by the seek bar listeners; the stop tracking handlers save these to
	 * preferences, so they must be set by onProgressChanged first.
	 */
	private int actualIntervalValue;
	private int actualCountValue;
	private float actualPowerValue;
	
	
	
	/**
	 * Either handles a control launch (flags or a push payload in the extras) or builds the whole
	 * screen: sensor listener, full version check, push tags, recording seeding, service binding,
	 * one-time device checks, and restoring and wiring every field.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// Extras are null for a normal launch; they carry one of the control flags or a push
		// payload when this activity is started by a notification or another component.
		Bundle extras = getIntent().getExtras();
		
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
	    if (extras != null) {
	    	
	    	// The push payload is stored under the package name plus ".c2dmInfo"; when it is
	    	// absent the launch is treated as a control request and the activity finishes without
	    	// building its UI.
	    	c2dmInfoBean = (C2DMInfoBean) extras.get(getApplicationContext().getPackageName() + ".c2dmInfo");
	    	if (c2dmInfoBean == null) {
	    		
	    		// The flags are tested only by key presence, so their values don't matter; if
	    		// several are present, only the first branch in the order below runs.
	    		boolean cancelTimer = extras.containsKey("cancelTimer");
	    		boolean resumeListening = extras.containsKey("resumeListening");
	    		boolean restartService = extras.containsKey("restartService");
	    		boolean stopService = extras.containsKey("stopService");
	    		boolean bootFinished = extras.containsKey("bootFinished");
		    	
	    		 dontUnbindService = true; // This is only used to cancel Timer / RestartService / etc. don't sample...
	    		 // The scheduled alarm is left in place; the cancellation is recorded only as
	    		 // "ciscancelled" set to true, and the scheduled call notification with tag
	    		 // LOG_TAG and id 2 is removed.
	    		 if (cancelTimer) {
	    			 Editor editor = sharedPreferences.edit();
	    			 editor.putBoolean("ciscancelled", true);
	    			 editor.commit();
	    			 // Clearing this lets the next shake report from the service schedule a new
	    			 // call; otherwise shake() would keep ignoring reports.
	    			 initiatingFakeCall = false;
	
	    			 NotificationManager notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
	    			 notificationManager.cancel(LOG_TAG, 2);
	    		 } else if (resumeListening) {
	    			 initiatingFakeCall = false;
	    		 } else if (restartService || bootFinished) {
	    			 try {
	    				 // After boot nothing has bound the service yet, so it is bound here
	    				 // before startOrStopService toggles it according to
	    				 // ShakeDetectService.serviceStarted.
	    				 if (bootFinished) {
	    					 bindSamplingService();
	    					 dontUnbindService = false; // this screen bound the service, so it unbinds it at destroy
	    				 }
	    				 startOrStopService();
	    			 }
	    			 catch (Exception ex) {
	    			 }
	    		 } else if (stopService) {
	    			 try {
	    				 // stopSamplingService only asks the bound service to stop sampling; the
	    				 // explicit stopService call that follows ends the service process
	    				 // component as well.
	    				 stopSamplingService();
	    				 Intent i = new Intent();
	    				 i.setClassName("com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii", "com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.ShakeDetectService");
	    				 stopService(i); // Stops the service completely
	    			 }
	    			 catch (Exception ex) {
	    				// ignore
	    			 }
	    		 }
	    		 // The control launch never shows the screen; return skips all UI setup below so
	    		 // no views, listeners or dialogs are created.
	    		 finish();
	    		return;
	    	} else {
	    		// The payload text holds title and message separated by ",,,"; for example
	    		// "Hi,,,Welcome" gives title "Hi" and message "Welcome", after which setup
	    		// continues and the dialog shows over the screen.
	    		String [] titleAndMessage = c2dmInfoBean.getSpecificData().split(",,,");
	    		Builder builder = new AlertDialog.Builder(this);
	    		builder.setTitle(titleAndMessage[0]);
                builder.setMessage(titleAndMessage[1]);
                builder.setPositiveButton(getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int item) {
                                dialog.dismiss();
                            }
                        });
                AlertDialog alert = builder.create();
                alert.show();
	    	}
	    	
	    }
		// Pop the keyboard down when starting up fresh
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		try { // Just to save how many times the user opens the app..
			// The counter defaults to 0, so the first launch stores 1 and each later onCreate adds
			// one.
			long opens = sharedPreferences.getLong("opens", 0) + 1;
			Editor editor = sharedPreferences.edit();
			editor.putLong("opens", opens);
			editor.commit();
		} catch (Exception ex) {}
		
		
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mSensorListener = new SensorEventListener() {

			@Override
			public void onAccuracyChanged(Sensor sensor, int accuracy) {
			}
			@Override
			public void onSensorChanged(SensorEvent se) {
				// Any exception while handling a sample is swallowed, so a bad sample is simply
				// skipped and the listener stays registered.
				try {
					// Normalize to Earth's gravity
					double x = (se.values[SensorManager.DATA_X]/SensorManager.GRAVITY_EARTH);
					double y = (se.values[SensorManager.DATA_Y]/SensorManager.GRAVITY_EARTH);
					double z = (se.values[SensorManager.DATA_Z]/SensorManager.GRAVITY_EARTH);
					
					// Magnitude of the acceleration vector in g units; for example x = 1.2, y =
					// 0.9, z = 0.5 gives sqrt(1.44 + 0.81 + 0.25) ≈ 1.58.
					double totalForce = Math.sqrt((x*x)+(y*y)+(z*z));
					
					// A shake is counted on the falling edge only: the previous sample above the
					// threshold and the current one below. A sequence 1.8, 1.2 counts once, while
					// 1.8, 1.9, 2.0 counts nothing until it drops back.
					if (totalForce < FORCE_THRESHOLD && totalForcePrev > FORCE_THRESHOLD) { // Register the time here
						lastShakeTime = System.currentTimeMillis();
						synchronized(this) {
							shakeCounter++;
							// On the third counted shake (MIN_NUMBER_OF_SHAKES) the user is told
							// that shakes are ignored because the service is off; the counter is
							// not reset here.
							if (shakeCounter >= MIN_NUMBER_OF_SHAKES) {
								
								// Stop listening to the accelerometer while the dialog is shown
								try {
									// Unregistering first stops further samples from opening more
									// dialogs while this one is visible.
									mSensorManager.unregisterListener(mSensorListener);
								} catch (Exception e) {}
								
								AlertDialog.Builder builder = new AlertDialog.Builder(Main.this);
								builder.setTitle(getString(R.string.not_listening_to_shakes));
								builder.setMessage(getString(R.string.service_not_running));
								builder.setPositiveButton(getString(R.string.ok),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog,
													int item) {
												dialog.dismiss();
												
												// Listening resumes only if the service is still
												// off; if the user started it meanwhile, the service
												// does the detection instead.
												if (!ShakeDetectService.serviceStarted) {
													mSensorManager.registerListener(mSensorListener, 
															mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
															SensorManager.SENSOR_DELAY_UI);
												}
											}
									});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					} else {
						// The count restarts after a pause longer than 500 ms since the last
						// counted shake. Shakes at 0 ms and 400 ms keep the count at 2, but a
						// quiet sample at 1000 ms resets it to 0. lastShakeTime of 0 means no
						// shake has been counted yet.
						if (System.currentTimeMillis() - lastShakeTime > SHAKE_INTERVAL && lastShakeTime != 0) {
							shakeCounter = 0;
						}
					}
					// Saved for the edge comparison on the next sample.
					totalForcePrev = totalForce;
				} catch (Exception ex) {
				}
			}
		};

        // Listen here only while the shake service isn't running
        if (!ShakeDetectService.serviceStarted) {
        	// Registration happens here and again in onResume, so this listener may be registered
        	// twice for the same sensor during one start.
        	mSensorManager.registerListener(mSensorListener, 
        			mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
        			SensorManager.SENSOR_DELAY_UI);
        }
        
        // The action bar shows only the menu items, with no title and no up arrow.
        ActionBar actionBar = this.getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
		
		application = (MainApplication) getApplication();
		// Reset on each creation; only the background check below sets it to true, so code that
		// runs before that thread finishes sees the lite state.
		application.isFullVersion = false;
		
		// Let's check if we're running the full version
		new Thread() {
			public void run() {
				// A row of ScheduledCallFullDbObject whose description, location, number and time
				// fields all equal the fixed values built here marks the full version; no matching
				// row leaves it false.
				List<ScheduledCallFullDbObject> list = ScheduledCallFullDbObject.listAll(ScheduledCallFullDbObject.class);
				if (list != null) {
					for (ScheduledCallFullDbObject scheduledCallDbObject : list) {
						if (scheduledCallDbObject.getCallerDescription().equals("Test")) { 
							if (scheduledCallDbObject.getCallerLocation().equals(scheduledCallDbObject.getCallerDescription() + ".1" + ".23") && 
									scheduledCallDbObject.getCallerNumber().equals("91827463") &&
									scheduledCallDbObject.getTimeAsLong().equals("3497234239" + scheduledCallDbObject.getCallerNumber())) {
								application.isFullVersion = true;
								
								// The billing observer is only created for the full version; it
								// forwards each billing callback to the application object.
								mBillingObserver = new AbstractBillingObserver(Main.this) {
									
									@Override
									public void onBillingChecked(boolean supported) {
										if (mBillingObserver != null)
											application.onBillingChecked(supported, mBillingObserver);
									}
									
									@Override
									public void onPurchaseStateChanged(String itemId, Transaction.PurchaseState state, String orderId) {
										application.onPurchaseStateChanged(itemId, state, orderId);
									}
									
									@Override
									public void onRequestPurchaseResponse(String itemId, BillingRequest.ResponseCode response) {
										application.onRequestPurchaseResponse(itemId, response);
									}
									
									@Override
									public void onSubscriptionChecked(boolean supported) {}
								};
			
								// The observer is registered before checkBillingSupported so the
								// support result reaches onBillingChecked.
								BillingController.registerObserver(mBillingObserver);
								
								BillingController.checkBillingSupported(Main.this);
							}
						}
					}
				}
				// View changes must run on the UI thread; this is posted after the scan whether or
				// not a match was found, so the ad view is either hidden or the ad SDK is
				// initialized.
				runOnUiThread(new Runnable() {
                    public void run() {              
                    	handleFullVersionParams();
                    }
                });
			}
		}.start();	
		
		String apid = PushManager.shared().getAPID();
		// The push id is only logged when the push manager has already assigned a non-empty one.
		if (apid != null && !apid.equals("")) {
			Log.d(getClass().getName(), apid);
		}				
		
		Set<String> tags = new HashSet<String>();
		// The tags combine the edition ("full" or "lite") with the APK version code, replacing
		// whatever tags were set before.
		tags.add(application.isFullVersion ? "full" : "lite"); // Let's tag push according to whether it's the full version or not
		tags.add("Vesion " + MainApplication.getAPKVersionCode(this));
		PushManager.shared().setTags(tags);
		
		// Initiate the recordings in a background thread if none are stored yet
		new Thread() {
			public void run() {
				// Recordings are seeded only when the table is empty, so this work runs on the
				// first launch and whenever the table has been emptied.
				List<RecordingDbObject> list = RecordingDbObject.listAll(RecordingDbObject.class);				
					if (list == null || list.size() == 0) {
						AssetManager am = getAssets();
						try {
							// Lists the root of the APK assets; only .mp3 and .ogg entries are
							// saved, flagged "t" and described via getAssetDescription.
							String[] s = am.list("");
						    for (String name : s)
						    {
						        if (name.endsWith(".mp3") || name.endsWith(".ogg")) {
						        	RecordingDbObject rdo = new RecordingDbObject(Main.this, name, getAssetDescription(name), String.valueOf(System.currentTimeMillis()), "t");
						        	rdo.save();
						        }
						    }
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Files in the recordings folder are added with their full path, flagged
						// "f", and described by the name without extension, so "note.wav" is
						// described as "note".
						File file = new File(Constants.RECORDINGS_FOLDER);
						String [] fileNames = file.list();
						// File.list returns null when the folder doesn't exist or can't be read,
						// which is why the loop is guarded.
						if (fileNames != null) {
							for (String fileName : fileNames) {
								if (fileName.endsWith(".wav") || fileName.endsWith(".mp3") || fileName.endsWith(".ogg")) {
									RecordingDbObject rdo = new RecordingDbObject(Main.this, file.getAbsolutePath() + "/" + fileName, fileName.substring(0, fileName.lastIndexOf(".")), String.valueOf(System.currentTimeMillis()), "f");
									rdo.save();
								}
							}
						}
					}
			}
		}.start();
		// Binding lets the service report shakes back through iAccelerometer; BIND_AUTO_CREATE
		// creates the service if it is not running.
		bindSamplingService();
		
		//  START CHECKING IF HTC - OR NON-HTC.
		if (!sharedPreferences.getBoolean("already", false)) {
			// Runs once, guarded by "already": it looks for the HTC launcher among the home screen
			// activities and chooses the HTC call screen style when found.
			try {
			    PackageManager pm = getPackageManager();  
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				// Queries every activity that can answer the HOME intent, that is the installed
				// launchers.
				List<ResolveInfo> list =
					pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

				boolean found = false; // use a boolean to check if the device is a HTC
				for (ResolveInfo curInfo : list) {
					if (curInfo.activityInfo != null) {
						String curActivityName = curInfo.activityInfo.name;
						if (curActivityName.equals("com.htc.launcher.Launcher")) {
							Editor editor = sharedPreferences.edit();
							editor.putBoolean("is_sense", true);
							editor.putBoolean("already", true);
							editor.putInt("custom_call_ui", Constants.CUSTOM_CALL_SCREEN_UI_HTC);
							editor.commit();
							found = true;
							break;
						}
					}
				}
				
				// Without a match only the flags are written, so any "custom_call_ui" value set
				// earlier stays as it was.
				if (!found) {
					Editor editor = sharedPreferences.edit();
					editor.putBoolean("is_sense", false);
					editor.putBoolean("already", true);
					editor.commit();
				}
			} catch (Exception ex) {
			}
		}
		//  END CHECKING IF HTC - OR NON-HTC.

		if (!sharedPreferences.getBoolean("already2", false)) {
			// Runs once, guarded by "already2": a Samsung brand or manufacturer selects the
			// Samsung call screen, which overrides a style chosen by the HTC check.
			try {
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("already2", true);
				boolean found = false;
				if (android.os.Build.BRAND.equalsIgnoreCase("samsung") || android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
					found = true;
				}
				editor.putBoolean("is_samsung", found);
				if (found) {
					editor.putInt("custom_call_ui", Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG);
				}
				editor.commit();
			} catch (Exception ex) {
			}
		}
		

		// The welcome dialog appears on every launch until the user presses "don't show again",
		// which sets "ftds".
		if (!sharedPreferences.getBoolean("ftds", false)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.welcome));
			builder.setMessage(getString(R.string.help_text));
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int item) {
							dialog.dismiss();
						}
					}).setNegativeButton(getString(R.string.dont_show_again), 
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									Editor editor = sharedPreferences.edit();
									editor.putBoolean("ftds", true);
									editor.commit();
									dialog.dismiss();
								}
							});
					
			
			AlertDialog alert = builder.create();
			alert.show();
		}
		
		final SeekBar delaySeekbar = (SeekBar) findViewById(R.id.seekbar_delay_id_14);
		final TextView delayTextview = (TextView) findViewById(R.id.textfield_delay_id_15);
		final SeekBar powerSeekbar = (SeekBar) findViewById(R.id.seekbar_shake_strength_id_11);
		final TextView powerTextview = (TextView) findViewById(R.id.textfield_shake_strength_id_12);
		
		callerDetailsEditText = (EditText) findViewById(R.id.edittext_caller_details_id_5);
		phoneNumberEditText = (EditText) findViewById(R.id.edittext_phone_number_id_8);
		phoneTypeEditText = (EditText) findViewById(R.id.edittext_phone_type);

		final Button fakeNowButton = (Button) findViewById(R.id.fake_now_button);
		final Button fake5SecButton = (Button) findViewById(R.id.fake_5sec_button);
		final Button fake15SecButton = (Button) findViewById(R.id.fake_15sec_button);
		final Button fake30SecButton = (Button) findViewById(R.id.fake_30sec_button);
		final Button fake1MinButton = (Button) findViewById(R.id.fake_1min_button);
		final Button fake3MinButton = (Button) findViewById(R.id.fake_3min_buttonf);
		final Button fake5MinButton = (Button) findViewById(R.id.fake_5min_button);
		final Button fake10MinButton = (Button) findViewById(R.id.fake_10min_button);
		final Button fakeCustomTimeButton = (Button) findViewById(R.id.fake_custom_button);
		
		final Button additionalSettingsButton = (Button) findViewById(R.id.button_additional_settings);
		
		additionalSettingsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Main.this, Preferences.class));
			}
		});
		
		startStopText = (TextView) findViewById(R.id.start_stop_service_textview); 
		contactImageButton = (ImageButton) findViewById(R.id.imagebutton_contact_image); 
		
		ImageButton chooseFromContactsButton = (ImageButton) findViewById(R.id.imagebutton_from_contacts_id_9);
		
		startServiceButton= (LinearLayout) findViewById(R.id.start_stop_service_layout);
		startServiceImageView = (ImageView) findViewById(R.id.start_shake_service_imageview);
		stopServiceImageView = (ImageView) findViewById(R.id.stop_shake_service_imageview);
		
		// Restores the caller fields before the watchers are attached, so setting the saved text
		// doesn't write it straight back to preferences.
		callerDetailsEditText.setText(sharedPreferences.getString("cna", ""));
		phoneNumberEditText.setText(sharedPreferences.getString("cnu", ""));
		phoneTypeEditText.setText(sharedPreferences.getString("cty", ""));
		
		TextWatcher nameWatcher = new FieldsTextWatcher(callerDetailsEditText, sharedPreferences, "cna");
		TextWatcher numberWatcher = new FieldsTextWatcher(phoneNumberEditText, sharedPreferences, "cnu");
		TextWatcher typeWatcher = new FieldsTextWatcher(phoneTypeEditText, sharedPreferences, "cty");

		callerDetailsEditText.addTextChangedListener(nameWatcher);
		phoneNumberEditText.addTextChangedListener(numberWatcher);
		phoneTypeEditText.addTextChangedListener(typeWatcher);
		
		// Setup the image
		
		scaledWidth = getScaledImageWidth(this, 50); // 50dp width as default
		String uriString = sharedPreferences.getString("cpho", "."); // "." means no photo was picked
		// A ccid of -1 means no contact is linked to the stored photo.
		long callerContactId = sharedPreferences.getLong("ccid", -1);
		
		// "." means no photo was picked, so the button keeps its layout image.
		if (!uriString.equals(".")) {
			InputStream iStream = null;
		    try {
		    	// With "use_cust" set, the stored string is a file path; otherwise it is ignored
		    	// and the photo is opened through the contact id.
		    	if (sharedPreferences.getBoolean("use_cust", false)) { // Custom photo file, not from contacts
		    		iStream = new FileInputStream(new File(uriString));
		    	} else {
		    		Uri contactPhotoURI = ContentUris.withAppendedId(Contacts.CONTENT_URI, callerContactId);
		    		iStream = Contacts.openContactPhotoInputStream(getContentResolver(), contactPhotoURI);
		    	}
			    if (iStream != null) {
			    	Bitmap contactPhoto = BitmapFactory.decodeStream(iStream);
			    	if (contactPhoto != null) // The stream may not hold a decodable image
			    		contactImageButton.setImageBitmap(Bitmap.createScaledBitmap(contactPhoto, scaledWidth, scaledWidth, false));
			    }
		    } catch (Exception ex) {
			} finally {
			    // close is attempted even when no stream was opened; the resulting exception is
			    // caught and ignored.
			    try {iStream.close();} catch (Exception ex) {}
			}
		}

		setStartStopServiceText(startServiceButton);

		// The delay is stored in whole seconds under "d" with 3 as default; the instance
		// scheduleFakeCall reads the same key for shake-triggered calls.
		int progressVal = sharedPreferences.getInt("d", 3); // Default (3 seconds)
		delaySeekbar.setProgress(progressVal);
		delayTextview.setText("Delay between shake and call: " + delaySeekbar.getProgress() + " seconds");
		delaySeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				delayTextview.setText("Delay until faking call: " + progress + " seconds");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			// The delay is saved only when the user lets go of the thumb, not on every progress
			// step.
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				Editor editor = sharedPreferences.edit();
				editor.putInt("d", seekBar.getProgress());
				editor.commit();
			}
		});		
		
		startServiceButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startOrStopService();
			}
		});		
		
		// Maps the stored force back to progress, for example 1.55 gives 1550 − 1000 = 550; the
		// next line then turns progress 550 back into 1.55.
		powerSeekbar.setProgress((int) (sharedPreferences.getFloat("sft", Constants.SHAKE_FORCE_DEFAULT) * POWER_SEEKBAR_MULTIPLIER) - POWER_PROGRESS_ADDITION);
		actualPowerValue = (powerSeekbar.getProgress() + POWER_PROGRESS_ADDITION)/POWER_SEEKBAR_MULTIPLIER;
		powerTextview.setText(getForceString());
		
		powerSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Recomputed on every change so the label tracks the thumb; the value reaches
				// preferences only when tracking stops.
				actualPowerValue = (powerSeekbar.getProgress() + POWER_PROGRESS_ADDITION)/POWER_SEEKBAR_MULTIPLIER;
				powerTextview.setText(getForceString());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				Editor editor = sharedPreferences.edit();
				editor.putFloat("sft", actualPowerValue);
				editor.commit();
			}
		});
		
		chooseFromContactsButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The picker result returns to onActivityResult under PICK_CONTACT (999).
				Intent intent = mContactAccessor.getContactPickerIntent();
				startActivityForResult(intent, PICK_CONTACT);
			}
		});
		
		contactImageButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A photo can only be picked with external storage present, because the crop
				// result is written to the temporary file there.
				if (isSdMounted()) {
				    File photoFolder = new File(Constants.TEMP_PHOTO_FOLDER);
				    if (!photoFolder.exists())
				        photoFolder.mkdir();
				    
				    // Asks the gallery picker to crop to a 320 by 320 square and write a JPEG to
				    // the temporary file URI; the result comes back under REQ_CODE_PICK_IMAGE.
				    Intent intent = new Intent(
				    Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				    intent.setType("image/*");
				    intent .putExtra("crop", "true");
				    intent .putExtra("aspectX", 320);
				    intent .putExtra("aspectY", 320);
				    intent .putExtra("outputX", 320);
				    intent .putExtra("outputY", 320);
				    intent .putExtra("scale", 1);
				    intent .putExtra("return-data", 1);
				    intent .putExtra(android.provider.MediaStore.EXTRA_OUTPUT, getTempUri());
				    intent .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());

				    startActivityForResult(intent , Constants.REQ_CODE_PICK_IMAGE);
				    
				} else {
					Toast.makeText(getApplicationContext() , "Your Sd card is not present or is unmounted.", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		fakeCustomTimeButton.setOnClickListener(new OnClickListener () {
			public void onClick(View v) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				// Inflates the hours, minutes and seconds picker layout for the custom delay
				// dialog.
				View layout = inflater.inflate(R.layout.choose_snooze_time,
						(ViewGroup) findViewById(R.id.pick_snooze_dialog));

				// Setup the pickers
				final NumberPicker hoursNumberPicker = (NumberPicker) layout.findViewById(R.id.snooze_hours_picker);
				final NumberPicker minutesNumberPicker = (NumberPicker) layout.findViewById(R.id.snooze_minutes_picker);
				final NumberPicker secondsNumberPicker = (NumberPicker) layout.findViewById(R.id.snooze_seconds_picker);
				
				// Hours go up to 99, so the longest custom delay is 99:59:59.
				hoursNumberPicker.setRange(0, 99);
				minutesNumberPicker.setRange(0, 59);
				secondsNumberPicker.setRange(0, 59);
				
				hoursNumberPicker.setCurrent(0);
				minutesNumberPicker.setCurrent(0);
				secondsNumberPicker.setCurrent(0);

				Builder builder = new AlertDialog.Builder(Main.this);
				builder.setView(layout);
				builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {
									int hours = hoursNumberPicker.getCurrent();
									int minutes = minutesNumberPicker.getCurrent();
									int seconds = secondsNumberPicker.getCurrent();
									
									// The multipliers are long, so the sum is computed in long
									// arithmetic. For example 1 h 2 min 3 s gives 3,600,000 +
									// 120,000 + 3,000 = 3,723,000 ms.
									long fakeCallTime = hours * HOURS_TO_MS_MULTIPLIER + 
											minutes * MINUTES_TO_MS_MULTIPLIER +
											seconds * SECONDS_TO_MS_MULTIPLIER;
									
									// An all-zero choice is passed as 0, which scheduleFakeCall
									// turns into a one-second delay.
									scheduleFakeCall(Main.this, sharedPreferences, fakeCallTime);
								}
							});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		addButtonListeners(fakeNowButton, fake5SecButton, fake15SecButton, fake30SecButton, 
				fake1MinButton, fake3MinButton, fake5MinButton, fake10MinButton);

		// NOW LET'S APPIRATE IT
		Appirater.appLaunched(this);
	}
	
	/**
	 * Called once the full version check finishes: the full version hides the ad view, and the
	 * lite version starts the ad SDK instead.
	 */
	private void handleFullVersionParams() {
		if (application.isFullVersion) {
			findViewById(R.id.applovin_ad).setVisibility(View.GONE);
		} else {
            AppLovinSdk.initializeSdk(getApplicationContext());
		}
	}
	
	/**
	 * Gives readable descriptions for the bundled sound assets; any other asset name gets an empty
	 * description.
	 */
	private String getAssetDescription(String name) {
		return name.equals("honey-m.mp3") ? "(Male) Honey, come back home" : 
			name.equals("bark.ogg") ? "Vicious dog Barking" :
				name.equals("baby-cry.mp3" )? "Baby crying loudly" :
				name.equals("honey-f.mp3" )? "(Female) Honey, come back home" :
				name.equals("really_need_to_talk-m.mp3" )? "(Male) I really need to talk to you right now" :
					name.equals("irs-f.mp3")? "(Female) Michelle from the IRS!" :
						name.equals( "still_waiting-m.mp3") ? "(Male) I'm still waiting..." : 
							name.equals("sweetheart-f.mp3") ? "(Female) Sweetheart, we need to talk" : "";
	}

	/**
	 * Wires each fixed delay button to the static scheduleFakeCall; the "now" button passes 0,
	 * which becomes one second.
	 */
	private void addButtonListeners(Button fakeNowButton, Button fake5SecButton,
			Button fake15SecButton, Button fake30SecButton, Button fake1MinButton,
			Button fake3MinButton, Button fake5MinButton, Button fake10MinButton) {
		fakeNowButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 0); // 1 second
			}
		});
		fake5SecButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 5 * SECONDS_TO_MS_MULTIPLIER);
			}
		});
		fake15SecButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 15 * SECONDS_TO_MS_MULTIPLIER);
			}
		});
		fake30SecButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 30 * SECONDS_TO_MS_MULTIPLIER);
			}
		});
		fake1MinButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 1 * MINUTES_TO_MS_MULTIPLIER);
			}
		});
		fake3MinButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 3 * MINUTES_TO_MS_MULTIPLIER);
			}
		});
		fake5MinButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 5 * MINUTES_TO_MS_MULTIPLIER);
			}
		});
		fake10MinButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				scheduleFakeCall(Main.this, sharedPreferences, 10 * MINUTES_TO_MS_MULTIPLIER);
			}
		});
	}

	/**
	 * Turns actualPowerValue into a label by bands: below 1.3 very low, below 1.6 low, below 2.15
	 * medium, below 2.7 heavy, otherwise extremely heavy. For example 1.55 is low and 2.7 is
	 * extremely heavy.
	 */
	private String getForceString() {
		StringBuffer forceText = new StringBuffer(getString(R.string.force));
		if (actualPowerValue < 1.3f) {
			forceText.append(getString(R.string.very_low));
		} else if (actualPowerValue < 1.6f) {
			forceText.append(getString(R.string.low));
		} else if (actualPowerValue < 2.15f) {
			forceText.append(getString(R.string.medium));
		} else if (actualPowerValue < 2.7f) {
			forceText.append(getString(R.string.heavy));
		} else {
			forceText.append(getString(R.string.extremely_heavy));
		}
		return forceText.toString();
	}
	
	/**
	 * Toggles the shake service based on the shared flag. Starting hands detection to the service
	 * and drops the local listener; stopping restores the start image and re-registers the local
	 * listener only if the flag reads false afterwards.
	 */
	private void startOrStopService() {
		if (!ShakeDetectService.serviceStarted) {
			startSamplingService(false);
			setStartStopServiceText(startServiceButton);
			try {
				mSensorManager.unregisterListener(mSensorListener);
				checkForDefaultParamsAndShowDialogIfSo();
				startServiceImageView.setVisibility(View.GONE);
				stopServiceImageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {}
		} else {
			// When the service is bound, stopSampling only sends the request and leaves the flag
			// to the service; the flag is cleared here only when no service is bound.
			stopSamplingService();
			startServiceImageView.setVisibility(View.VISIBLE);
			stopServiceImageView.setVisibility(View.GONE);
			setStartStopServiceText(startServiceButton);
			try {
		    	if (!ShakeDetectService.serviceStarted) {
					mSensorManager.registerListener(mSensorListener, 
							mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
							SensorManager.SENSOR_DELAY_UI);
		    	}
			} catch (Exception e) {}
		}
	}

	/**
	 * Shows a calibration warning once per start while all three shake settings still equal their
	 * defaults and the user hasn't chosen "don't show again" ("dsdwa").
	 */
	private void checkForDefaultParamsAndShowDialogIfSo() {
		if (!sharedPreferences.getBoolean("dsdwa", false)) {
			double forceThresholdPref = sharedPreferences.getFloat("sft", Constants.SHAKE_FORCE_DEFAULT);
			int intervalPref = sharedPreferences.getInt("smi", Constants.SHAKE_MAX_INTERVAL_DEFAULT);
			int counterPref = sharedPreferences.getInt("scm", Constants.SHAKE_COUNTER_DEFAULT);
			
			if (forceThresholdPref == Constants.SHAKE_FORCE_DEFAULT && intervalPref == Constants.SHAKE_MAX_INTERVAL_DEFAULT && counterPref == Constants.SHAKE_COUNTER_DEFAULT) {
				// Show dialog to make sure that the user wants to start listening to these values. 
				new AlertDialog.Builder(this).setTitle(getString(R.string.please_note)).
					setMessage(getString(R.string.not_calibrated_yet))
					.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();  
						} })
					.setNeutralButton(getString(R.string.dont_show_again), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Editor editor = sharedPreferences.edit();
							editor.putBoolean("dsdwa", true);
							editor.commit();
							
							dialog.dismiss();
						} 
				}).show();
			}
		}
	}

	/**
	 * Sets the start and stop label and colors its first characters: green over the first 7 when
	 * running, red over the first 11 when stopped. The span length must not exceed the resource
	 * text length, or setSpan throws.
	 */
	private void setStartStopServiceText(LinearLayout buttonText) {
		String serviceText = null;
		int color;
		int sublen;

		if (ShakeDetectService.serviceStarted) {
			serviceText = getString(R.string.stop_service);
			color = Color.rgb(10, 220, 10);
			sublen = "Running".length();
		} else {
			serviceText = getString(R.string.start_service);
			color = Color.rgb(220, 10, 10);
			sublen = "NOT Running".length();
		}
        
        SpannableStringBuilder span = new SpannableStringBuilder(serviceText);
        ForegroundColorSpan fcs = new ForegroundColorSpan(color);
        span.setSpan(fcs, 0, sublen, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startStopText.setText(span);
	}
	
    @Override
    public boolean onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Menu item ids 0 to 4 match the cases in onOptionsItemSelected; the unlock item (id 1) is
        // only added for the lite version.
        menu.add(0, 0, 0, "Additional Settings").setIcon(R.drawable.settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (!application.isFullVersion)
        	menu.add(0, 1, 0, "Unlock Full App").setIcon(R.drawable.unlock).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 2, 0, "Schedule Calls").setIcon(R.drawable.schedule).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        menu.add(0, 3, 0, "Like us? Rate 5 stars").setIcon(R.drawable.favorite_yes).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        menu.add(0, 4, 0, getString(R.string.help)).setIcon(R.drawable.help).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
    	super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
            case 0:
            	startActivity(new Intent(this, Preferences.class));
                return true;
            case 1:
            	// If the app became full meanwhile, the menu is rebuilt so the unlock item
            	// disappears instead of opening the unlock screen.
            	if (!application.isFullVersion) {
	            	Intent i = new Intent(this, Preferences.class);
	            	i.putExtra("FOR_FULL", true);
	            	startActivity(i);
            	} else {
            		supportInvalidateOptionsMenu();
            	}
                return true;
            case 2: 
            	startActivity(new Intent(this, FakeMeOutOfHereScheduleCalls.class));
                return true;
            case 3: 
                // Opens the store listing for this package through the market URI scheme.
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + getPackageName()));
                startActivity(intent);
                return true;
            case 4:
            	showHelpAlert();
                return true;
            default:
                return false;
        }
    }
	
	private void showHelpAlert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.help));
		builder.setMessage(getString(R.string.help_text));
		builder.setPositiveButton(getString(R.string.ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int item) {
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();		
	}

	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }
    
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	Log.d(LOG_TAG, "onSaveInstanceState");
    	// Records the service flag under SAMPLING_SERVICE_ACTIVATED_KEY; onCreate doesn't read it
    	// back.
    	outState.putBoolean(SAMPLING_SERVICE_ACTIVATED_KEY, ShakeDetectService.serviceStarted);
    }
    
    /**
     * Resumes local shake listening only while the service is off, and hides the ad again for the
     * full version, because the full version check may finish after the first layout.
     */
    protected void onResume() {
    	super.onResume();
    	try {
    	    	if (!ShakeDetectService.serviceStarted) {
    				mSensorManager.registerListener(mSensorListener, 
    						mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
    						SensorManager.SENSOR_DELAY_UI);
    	    	}
    	    	if (application.isFullVersion)
    	    		findViewById(R.id.applovin_ad).setVisibility(View.GONE);
    	    } catch (Exception e) {
    	    	
    	    }
    }

    protected void onRestart() {
    	super.onRestart();
    	try {
    		if (!ShakeDetectService.serviceStarted) {
    			mSensorManager.registerListener(mSensorListener, 
    				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 
    				SensorManager.SENSOR_DELAY_UI);
    		}
    	} catch (Exception e) {
    		
    	}
    }
    
    
    /**
     * The local listener is removed whenever the screen leaves the foreground, so the activity
     * never samples the sensor in the background.
     */
    protected void onPause() {
    	super.onPause();
    	try {
    		mSensorManager.unregisterListener(mSensorListener);
    	} catch (Exception e) {
    	}
    }
    
    
    @Override
    protected void onStop() {
    	super.onStop();
    	
    	try {
    		mSensorManager.unregisterListener(mSensorListener);
    	} catch (Exception e) {
    	}
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	try {
    		mSensorManager.unregisterListener(mSensorListener);
    	} catch (Exception e) {
    	}
    	// The service is unbound only when this screen bound it itself; control launches set
    	// dontUnbindService, except after boot, where this screen does the binding.
    	if (!dontUnbindService && samplingServiceConnection != null) {
    		try {
    			unbindService(samplingServiceConnection);
    		}
    		catch (Exception ex) {
    		}
    	}
    }
       
    /**
     * If the flag is already set and returnIfAlreadyStarted is false, the service is stopped first
     * and then started again; the flag is set right after startService without waiting for the
     * service to come up.
     */
    private void startSamplingService(boolean returnIfAlreadyStarted) {
    	if (ShakeDetectService.serviceStarted) {
    		if (returnIfAlreadyStarted)
    			return;
    		else
    			stopSamplingService();
    	}
    	Intent i = new Intent();
    	// The component name is the package name plus ".ShakeDetectService", the same target that
    	// bindSamplingService uses.
    	i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ShakeDetectService");
    	startService(i);
    	ShakeDetectService.serviceStarted = true;
    }
    
    private void stopSamplingService() {
    	Log.d("FakeMe-II", "stopSamplingService");
    	if (ShakeDetectService.serviceStarted) {
    		stopSampling();
    	}
    }
    
    /**
     * The remote service interface, set in onServiceConnected and cleared in
     * onServiceDisconnected; null means calls fall into the "Service not available" branches.
     */
    private ISamplingService samplingService = null;
    private boolean dontUnbindService = false;
	/**
	 * Static and replaced on each bind, so onDestroy unbinds the connection made most recently.
	 */
	public static SamplingServiceConnection samplingServiceConnection = null;
	
    class SamplingServiceConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName className, 
				IBinder boundService) {
			// Wraps the binder in the interface proxy, then registers the callback right away so
			// shake reports start as soon as the connection exists.
			samplingService = ISamplingService.Stub.asInterface(boundService);
			setCallbackOnService();
		}

		public void onServiceDisconnected(ComponentName className) {
			samplingService = null;
		}
	};
	
    /**
     * Binding is asynchronous: samplingService stays null until onServiceConnected runs.
     */
    private void bindSamplingService() {
    	samplingServiceConnection = new SamplingServiceConnection();
    	Intent i = new Intent();
    	i.setClassName(getApplicationContext().getPackageName(), getApplicationContext().getPackageName() + ".ShakeDetectService");
    	bindService(i, samplingServiceConnection, Context.BIND_AUTO_CREATE);
    }
    
    
	// Registers our callback with the service so shakes are reported back here
    private void setCallbackOnService() {
		if (samplingService == null) {
			Log.e(LOG_TAG, "setCallbackOnService: Service not available");
		} else {
			try {
				// Passes the binder of the iAccelerometer stub so the service can call shake() in
				// this process.
				samplingService.setCallback(iAccelerometer.asBinder());			
			} catch (DeadObjectException ex) {
				Log.e(LOG_TAG, "DeadObjectException", ex);
			}
			catch (RemoteException ex) {
				Log.e(LOG_TAG, "RemoteException", ex);
			}
		}
	}

	// Releases the callback so the service stops reporting to us
	private void releaseCallbackOnService() {
		// Undoes setCallbackOnService; remote failures are only logged.
		if (samplingService == null) {
			Log.e(LOG_TAG, "releaseCallbackOnService: Service not available");
		} else {
			try {
				samplingService.removeCallback();
			} catch (DeadObjectException ex) {
				Log.e(LOG_TAG, "DeadObjectException", ex);
			}
			catch (RemoteException ex) {
				Log.e(LOG_TAG, "RemoteException", ex);
			}
		}
	}

    // Asks the service to stop sampling the accelerometer
    private void stopSampling() {
    	Log.d(LOG_TAG, "stopSampling");
		// With no bound service there is nothing to ask, so the flag is cleared here so that the
		// UI shows the stopped state.
		if (samplingService == null) {
			Log.e(LOG_TAG, "stopSampling: Service not available");
			ShakeDetectService.serviceStarted = false;
		} else {
			try {
				samplingService.stopSampling();
			} catch (Exception e) {
				Log.e(LOG_TAG, "Exception", e);
			}
		}
	}
    
	// The interface through which we'll get the accelerometer data
	protected IAccelerometer.Stub iAccelerometer = new IAccelerometer.Stub() {
    	// x is compared with the stored shake count "scm". For example with "scm" at 3, reports of
    	// 1 and 2 are ignored and 3 starts a call; reports are also ignored while a call is
    	// already being initiated.
    	public void shake(boolean shaked, int x) {
    		if (x >= sharedPreferences.getInt("scm", Constants.SHAKE_COUNTER_DEFAULT) && !initiatingFakeCall) {
    			initiateFakeCall();
    		}
		}

		private void initiateFakeCall() {
			// The check and set happen under one lock, so when several reports arrive at once only
			// the first goes on to schedule a call.
			synchronized(this) {
				if (initiatingFakeCall)
					return; // it was already true
				initiatingFakeCall = true;
			}
			
			if (initiatingFakeCall) {
				// Clearing "ciscancelled" keeps an earlier cancellation from suppressing this new
				// call.
				Editor editor = sharedPreferences.edit();
				editor.putBoolean("ciscancelled", false);
				editor.commit();
							
				scheduleFakeCall();
			}
		} 		
		
    };
    
    /**
     * Schedules a shake-triggered call after the stored delay "d" in seconds; 0 becomes 1000 ms.
     * Request code -1 with FLAG_UPDATE_CURRENT reuses one pending broadcast, so a new shake call
     * replaces the earlier alarm instead of adding another.
     */
    private void scheduleFakeCall() {
    	// Just go from preferences...
    	long millisecondsToWait = sharedPreferences.getInt("d", 3) * SECONDS_TO_MS_MULTIPLIER; // Default
    	if (millisecondsToWait == 0) {
    		millisecondsToWait = SECONDS_TO_MS_MULTIPLIER; // 1 second...
    	}        
    				
		Context context = getApplicationContext();
		Intent i = new Intent(context, FakeMeOutOfHereAlarmBroadcastReceiver.class);
		i.putExtra("id", "-1"); // Just to show that we're sending a negative value.
		sender = PendingIntent.getBroadcast(context, -1, i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
		alarmManager.set(AlarmManager.RTC_WAKEUP,  (System.currentTimeMillis()) + millisecondsToWait, sender);
		
		// The cancel notification appears only for delays over one second and while
		// "pref_notification_on" is true (default). With "d" at 3 the 3000 ms delay shows it; with
		// 1 the 1000 ms delay doesn't.
		if (millisecondsToWait > SECONDS_TO_MS_MULTIPLIER && sharedPreferences.getBoolean("pref_notification_on", true)) {
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The ticker text comes from "pref_notification_text", falling back to the registered
			// string.
			Notification.Builder builder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_status_bar).setTicker(sharedPreferences.getString("pref_notification_text", getString(R.string.registered))).setWhen(System.currentTimeMillis());
			CharSequence contentTitle = getString(R.string.fake_call_scheduled);
			CharSequence contentText = getString(R.string.click_here_to_cancel_the_fake_call);
		    Intent notificationIntent = new Intent(context, Main.class);
		    notificationIntent.putExtra("cancelTimer", true); // Now we cancel by re-scheduling the main app
		    // Tapping the notification restarts this activity with the cancelTimer flag, which
		    // onCreate handles by setting "ciscancelled".
		    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		    Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		    // Tag LOG_TAG with id 2 means a later notification replaces this one, and the
		    // cancelTimer branch removes it.
		    notificationManager.notify(LOG_TAG, 2, notification);
		}
    }  
    
    // Responds to all three seek bars
    private void addSeekbarListeners(final SeekBar powerSeekbar, final SeekBar intervalSeekbar, final SeekBar countSeekbar, 
    		final TextView powerTextview, final TextView intervalTextview, final TextView countTextview) {
    	
		// Interval labels show seconds: progress 400 gives 500 ms and the text 0.5; the value is
		// saved under "smi" when tracking stops.
		intervalSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				actualIntervalValue = intervalSeekbar.getProgress() + INTERVAL_PROGRESS_ADDITION;
				intervalTextview.setText(getString(R.string.max_time_between_shakes) + (actualIntervalValue/1000f) + getString(R.string.seconds));
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				Editor editor = sharedPreferences.edit();
				editor.putInt("smi", actualIntervalValue);
				editor.commit();
			}
		});
		
		powerSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// These bands are 1.2, 1.5, 2.1 and 2.7, not the ones in getForceString, so the
				// same force can get a different label here.
				actualPowerValue = (powerSeekbar.getProgress() + POWER_PROGRESS_ADDITION)/POWER_SEEKBAR_MULTIPLIER;
				StringBuffer forceText = new StringBuffer(getString(R.string.force));
				if (actualPowerValue < 1.2f) {
					forceText.append(getString(R.string.very_low));
				} else if (actualPowerValue < 1.5f) {
					forceText.append(getString(R.string.low));
				} else if (actualPowerValue < 2.1f) {
					forceText.append(getString(R.string.medium));
				} else if (actualPowerValue < 2.7f) {
					forceText.append(getString(R.string.heavy));
				} else {
					forceText.append(getString(R.string.extremely_heavy));
				}
				powerTextview.setText(forceText.toString());
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				Editor editor = sharedPreferences.edit();
				editor.putFloat("sft", actualPowerValue);
				editor.commit();
			}
		});
		
		countSeekbar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {

			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Count progress 1 gives 3 shakes; the value is saved under "scm", the threshold
				// that shake() compares reports against.
				actualCountValue = countSeekbar.getProgress() + COUNT_PROGRESS_ADDITION;
				countTextview.setText(getString(R.string.shakes) + actualCountValue);
			}

			public void onStartTrackingTouch(SeekBar seekBar) {}
			public void onStopTrackingTouch(SeekBar seekBar) {
				Editor editor = sharedPreferences.edit();
				editor.putInt("scm", actualCountValue);
				editor.commit();
			}
		});
		
    }
    
	final static int PICK_CONTACT =999;
	
	@Override
	public void onActivityResult(int reqCode, int resultCode,Intent data) {
	    super.onActivityResult(reqCode, resultCode, data);
	    // Canceled pickers and results without data are ignored, so the current photo and caller
	    // fields stay as they were.
	    if (resultCode==RESULT_OK && data != null) {
	        switch (reqCode) {
	        case Constants.REQ_CODE_PICK_IMAGE: // CHOOSE PHOTO FILE FROM STORAGE
	        	// Makes sure the temporary file exists before decoding; the returned File isn't
	        	// needed because the path is a constant.
	        	getTempFile();
	            Bitmap photo = BitmapFactory.decodeFile(Constants.TEMP_PHOTO_FILE);
	            // decodeFile returns null when the file is missing or not an image.
	            if (photo == null) // nothing readable was picked: the photo stays as it was
	            	break;
	            Bitmap photoScaled = Bitmap.createScaledBitmap(photo, scaledWidth, scaledWidth, false);
	            contactImageButton.setImageBitmap(photoScaled);
	            // A custom photo unlinks the contact (ccid -1) and sets "use_cust", so onCreate
	            // later reads the photo from the file path in "cpho".
	            Editor editor = sharedPreferences.edit();
	            editor.putLong("ccid", -1);
            	editor.putString("cpho", Constants.TEMP_PHOTO_FILE);
            	editor.putBoolean("use_cust", true);
            	editor.commit();
	            break;
	        case PICK_CONTACT:
	        	
				// Passing false writes the choice to preferences and returns null; there is no
				// delete button on this screen, hence the null view.
				handleContactChoiceResult(false, data, this, 
						sharedPreferences, callerDetailsEditText, phoneNumberEditText, phoneTypeEditText, contactImageButton, null /* this is non-existent here */);
	            break;
	        }	        
	    }
	}
	
    /**
     * Used as the crop output target; getTempFile returns null when storage is not mounted.
     */
    private Uri getTempUri() {
        return Uri.fromFile(getTempFile());
    }

    /**
     * Creates the empty temporary file when missing; a failure is ignored and the File object is
     * still returned.
     */
    private File getTempFile() {
        if (isSdMounted()) {
            
            File f = new File(Constants.TEMP_PHOTO_FILE);
            
            try {
                f.createNewFile();
            } catch (Exception e) {

            }
            
            return f;
        } else {
            return null;
        }
    }
    
    private boolean isSdMounted() {
        // Read-only storage also counts as mounted, so picking proceeds even when the crop output
        // can't be written.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED) || Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED_READ_ONLY);
    }

    C2DMInfoBean c2dmInfoBean = null;
    
	/**
	 * Applies a picked contact to the given fields. With isFromDialog it also fills and returns a
	 * new ScheduledCallDbObject instead of writing preferences; otherwise it stores ringtone,
	 * photo and name in preferences and returns null.
	 */
	public static ScheduledCallDbObject handleContactChoiceResult(final boolean isFromDialog, Intent data, final Activity activity, 
			final SharedPreferences sharedPreferences, final EditText callerNameEditText,
			final EditText callerNumberEditText, final EditText callerTypeEditText, ImageButton callerPhotoImageView, Button deletePhotoButton) {
		final ScheduledCallDbObject scheduleCallBean = isFromDialog ? new ScheduledCallDbObject(activity) : null;
		final long rowId;
		String displayName;
		final String customRingtoneUri;
		Uri uri = data.getData();
		// The projection order fixes the column indexes read below: 0 id, 1 display name, 2 custom
		// ringtone. The cursor is expected to hold a row after moveToFirst.
		Cursor contactCursor  = activity.managedQuery(uri, new String []{Contacts._ID, Contacts.DISPLAY_NAME, Contacts.CUSTOM_RINGTONE}, null, null, null);
		contactCursor.moveToFirst();
		
		rowId = contactCursor.getLong(0);
		displayName = contactCursor.getString(1);
		customRingtoneUri = contactCursor.getString(2);
		
		// Let's get the photo URI...
		String photoUri =ContactAccessorNewApi.getContactPhotoUriString(activity, rowId);
		
        final ArrayList<ContactData> phoneNumbers = ContactAccessorNewApi.getContactPhoneNumbers(activity, rowId);
        // Several numbers open a chooser. The choice is applied in the click handler, after this
        // method has returned, so the returned object gets its number and type only when the user
        // picks one.
        if (phoneNumbers.size() > 1) {
        	String [] stringNumbers = new String[phoneNumbers.size()];
        	for (int ii = 0; ii < stringNumbers.length; ii++) {
        		stringNumbers[ii] = phoneNumbers.get(ii).toString();
        	}
        	Builder chooseNumberBuilder = new AlertDialog.Builder(activity);
			chooseNumberBuilder.setTitle("Pick a number");
			chooseNumberBuilder.setItems(stringNumbers, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int item) {
					callerNumberEditText.setText(phoneNumbers.get(item).getPhoneNumber());
					callerTypeEditText.setText(phoneNumbers.get(item).getPhoneType());
					if (isFromDialog) {
						scheduleCallBean.setCallerNumber(phoneNumbers.get(item).getPhoneNumber());
						scheduleCallBean.setCallerLocation(phoneNumbers.get(item).getPhoneType());
					}
				}
			});
			AlertDialog pickNumberAlert = chooseNumberBuilder.create();
			pickNumberAlert.show();
			
			
        } else if (phoneNumbers.size() == 0) {
        	// A contact without numbers clears the number and type fields instead of leaving the
        	// previous caller's values.
        	callerNumberEditText.setText("");
        	callerTypeEditText.setText("");
        }
        else {
        	callerNumberEditText.setText(phoneNumbers.get(0).getPhoneNumber());
        	callerTypeEditText.setText(phoneNumbers.get(0).getPhoneType());
        	if (isFromDialog) {
        		scheduleCallBean.setCallerNumber(phoneNumbers.get(0).getPhoneNumber());
        		scheduleCallBean.setCallerLocation(phoneNumbers.get(0).getPhoneType());
        	}
        }
        
        try { 
        	Editor editor = sharedPreferences.edit();
        	
	        // An empty or missing custom ringtone is stored as ".", the same "none" marker that
	        // the photo keys use.
	        if (customRingtoneUri != null && customRingtoneUri.length() > 0) {
	        	if (isFromDialog)
	        		scheduleCallBean.setCallerRingtoneUri(customRingtoneUri);
	        	else
	        		editor.putString("crt", customRingtoneUri);
	        } else {
	        	if (isFromDialog)
	        		scheduleCallBean.setCallerRingtoneUri(".");
	        	else
	        		editor.putString("crt", ".");
	        }
	        
	        // A usable photo URI links the contact id; in preference mode it also clears
	        // "use_cust" so the contact photo wins over a custom file.
	        if (photoUri != null && photoUri.length() > 0 && !photoUri.equals(".")) {
	        	if (isFromDialog) {
	        		scheduleCallBean.setCallerPhotoUri(photoUri);
	        		scheduleCallBean.setCallerContactId(String.valueOf(rowId));
	        	} else {
	            	editor.putString("cpho", photoUri);
	            	editor.putLong("ccid", rowId);
	            	editor.putBoolean("use_cust", false);
	        	}
	        } else {
	        	if (isFromDialog) {
	        		scheduleCallBean.setCallerPhotoUri(".");
	        		scheduleCallBean.setCallerContactId("-1");
	        	} else if (sharedPreferences.getBoolean("pref_del_img_on_ch", true)){
	        		editor.putBoolean("use_cust", false);
	            	editor.putString("cpho", ".");
	            	editor.putLong("ccid", -1);
	        	}
	        }
	        
        	// Only the preference path commits; in dialog mode every value went into the returned
        	// object instead.
        	if (!isFromDialog)
        		editor.commit();
        } catch (Exception ex) {
        	// Ignore this...
        }
        
        // Trim long names
        if (displayName != null && displayName.length() > 23) {
			// Names longer than 23 characters keep their first 20 plus "...", so a 30 character
			// name becomes exactly 23; a name of exactly 23 stays unchanged.
			displayName = displayName.substring(0, 20) + "...";
        }
        
        if (isFromDialog)
        	scheduleCallBean.setCallerDescription(displayName);
        else {
        	Editor editor = sharedPreferences.edit();
        	// The trimmed name is stored under "cfn", a key separate from "cna", which the name
        	// field's watcher writes when setText below changes the text.
        	editor.putString("cfn", displayName);
        	editor.commit();
        }
	    try {
			callerNameEditText.setText(displayName);
	        
	        // The photo view is filled from the contact itself, independent of the URI stored
	        // above.
	        final Uri person= ContentUris.withAppendedId(Contacts.CONTENT_URI, rowId);
	        
	        try {
				InputStream iStream  = Contacts.openContactPhotoInputStream(activity.getContentResolver(), person);
				// A null stream means the contact has no photo; the placeholder is restored only
				// when "pref_del_img_on_ch" allows it.
				if (iStream == null) { // No contact photo - reset the photo view
					if (sharedPreferences.getBoolean("pref_del_img_on_ch", true)) { 
						callerPhotoImageView.setImageResource(R.drawable.choose_contact_image);
						if (deletePhotoButton != null)
							deletePhotoButton.setVisibility(View.GONE);
					}
				} else {
					// The photo is scaled to the static scaledWidth square; if decoding fails, the
					// exception handler below shows the placeholder and hides the delete button.
					Bitmap contactPhoto = BitmapFactory.decodeStream(iStream);
					iStream.close();
					callerPhotoImageView.setImageBitmap(Bitmap.createScaledBitmap(contactPhoto, scaledWidth, scaledWidth, false));
					callerPhotoImageView.setVisibility(View.VISIBLE);
					if (deletePhotoButton != null)
						deletePhotoButton.setVisibility(View.VISIBLE);
				}
				
			} catch (Exception ex) {
				callerPhotoImageView.setImageResource(R.drawable.choose_contact_image);
				if (deletePhotoButton != null)
					deletePhotoButton.setVisibility(View.GONE);
			}
	    } catch (Exception ex) {
	    	// Do nothing
	    }
	    // Null unless isFromDialog was true.
	    return scheduleCallBean;
	}
	
    /**
     * Converts dp to pixels against the 160 dpi baseline. For example 50 dp on a 240 dpi screen
     * gives 50 × 1.5 = 75 px, and on 160 dpi stays 50 px.
     */
    private static int getScaledImageWidth(Activity activity, int minWidthInDp) {
		// Find out the DPI to scale the ImageView
		DisplayMetrics m = new DisplayMetrics();
		
		activity.getWindowManager().getDefaultDisplay().getMetrics(m);
		int dpiClassification = m.densityDpi;			
		
		// Scale relative to the 160 dpi baseline
		float scaleFactor = dpiClassification/(float) DisplayMetrics.DENSITY_DEFAULT;
		return (int) (minWidthInDp * scaleFactor);
    }
    
	/**
	 * Schedules a call after millisecondsToWait, with 0 becoming 1000 ms. Unlike the instance
	 * variant, it clears "ciscancelled" first and uses a random request code, so earlier alarms
	 * stay pending beside the new one.
	 */
	static void scheduleFakeCall(Context context, SharedPreferences sharedPreferences, long millisecondsToWait) {
		sharedPreferences.edit().putBoolean("ciscancelled", false).commit();
    	if (millisecondsToWait == 0) {
    		millisecondsToWait = SECONDS_TO_MS_MULTIPLIER; // 1 second...
    	}        
    				
		Context applicationContext = context.getApplicationContext();
		Intent i = new Intent(applicationContext, FakeMeOutOfHereAlarmBroadcastReceiver.class);
		i.putExtra("id", "-1");
		Random randomGenerator = new Random(); // Random request code so each scheduled call gets its own alarm
		sender = PendingIntent.getBroadcast(applicationContext, randomGenerator.nextInt(), i, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager = (AlarmManager)applicationContext.getSystemService(Context.ALARM_SERVICE);
		alarmManager.set(AlarmManager.RTC_WAKEUP,  (System.currentTimeMillis()) + millisecondsToWait, sender);
		
		// Same notification rule as the instance method: only for delays over one second and when
		// notifications are enabled.
		if (millisecondsToWait > SECONDS_TO_MS_MULTIPLIER && sharedPreferences.getBoolean("pref_notification_on", true)) {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(applicationContext).setSmallIcon(R.drawable.ic_status_bar).setTicker(sharedPreferences.getString("pref_notification_text", context.getString(R.string.registered))).setWhen(System.currentTimeMillis());
			CharSequence contentTitle = context.getString(R.string.fake_call_scheduled);
			CharSequence contentText = context.getString(R.string.click_here_to_cancel_the_fake_call);
		    Intent notificationIntent = new Intent(applicationContext, Main.class);
		    notificationIntent.putExtra("cancelTimer", true); // Now we cancel by re-scheduling the main app
		    PendingIntent contentIntent = PendingIntent.getActivity(applicationContext, 0, notificationIntent, 0);
	
		    Notification notification = builder.setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		    notificationManager.notify(LOG_TAG, 2, notification);
		}
    }
    

	/**
	 * Shows the stored caller photo in any ImageView-based view. "." makes the view INVISIBLE; a
	 * missing stream or a load error applies the caller's chosen visibility instead.
	 */
	public static void setPhotoView(Activity activity, SharedPreferences sharedPreferences, View photoView, String photoUriString, int hideWhenNoImageVisibility, long ccid) {
		if (!photoUriString.equals(".")) {
			InputStream iStream = null;
		    try {
		    	iStream = getPhotoInputStream(activity, ccid, sharedPreferences, photoUriString);
			    if (iStream == null) {
			    	photoView.setVisibility(hideWhenNoImageVisibility);
			    } else {
			    	if (photoView instanceof ImageView) {
			    		// The stream is decoded as a drawable at its own size, with no scaling to
			    		// scaledWidth.
			    		Drawable d = Drawable.createFromStream(iStream, null);
			    		((ImageView)photoView).setImageDrawable(d);
			    	} else if (photoView instanceof ImageButton) {
			    		Drawable d = Drawable.createFromStream(iStream, null);
			    		((ImageButton)photoView).setImageDrawable(d);
			    	}
			    	photoView.setVisibility(View.VISIBLE);
			    }
			} catch (Exception e) {
				e.printStackTrace();
				photoView.setVisibility(hideWhenNoImageVisibility);
			} finally {
			    // The stream may be null here; the failing close is caught and ignored.
			    try {iStream.close();} catch (Exception ex) {};
		    }
		} else {
			photoView.setVisibility(View.INVISIBLE);
		}
	}
	
    /**
     * Opens the photo from a file when "use_cust_call" is set, otherwise from the contact id. If
     * the contact lookup throws, it falls back to the path as a file, and it returns null when
     * that fails too.
     */
    private static InputStream getPhotoInputStream(Activity activity, long callerPhotoIdLong, SharedPreferences sharedPreferences, String photoUriString) {
    	InputStream iStream = null;
		try {
	    	try {
		    	if (sharedPreferences.getBoolean("use_cust_call", false)) { // This is custom - picked from Pictures folder
		    		iStream = new FileInputStream(new File(photoUriString));
		    	} else {
			        final Uri person= ContentUris.withAppendedId(Contacts.CONTENT_URI, callerPhotoIdLong);
		    		iStream  = Contacts.openContactPhotoInputStream(activity.getContentResolver(), person);
		    	}
    		} catch (Exception ex) {
    			iStream = new FileInputStream(new File(photoUriString));
    		}
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
    	return iStream;
    }
    
    
}
