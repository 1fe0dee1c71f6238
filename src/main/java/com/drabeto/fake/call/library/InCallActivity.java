/*
 * Shows a simulated in-progress call screen whose layout style, caller name, type, number and
 * photo come from SharedPreferences. onCreate chooses the layout, fills in the views, starts a
 * once-per-second duration counter and, if enabled, plays a stored recording on the voice-call
 * stream. The counter is computed on the Timer's thread and handed to the UI thread through
 * mHandler and mUpdateResults. Every exit path (a touch low on the screen, the back, end-call or
 * mute keys, onPause unless a proximity preference is set, and onDestroy) goes through doFinish,
 * which stops the timer and releases the player.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.Main;
import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class InCallActivity extends Activity {
	private static final String LOG_TAG = "InCallActivity";
	/**
	 * Assigned in onCreate; onPause also reads it, so it must be set before any pause.
	 */
	SharedPreferences sharedPreferences = null;
	private MediaPlayer mediaPlayer;
	TextView counter_incall;
	/**
	 * A cancelled Timer cannot be rescheduled, so after doFinish the counter stays stopped for
	 * this activity instance.
	 */
	Timer counterTimer = new Timer();
	/**
	 * Created on the thread that constructs the activity, the main thread, so runnables posted to
	 * it may touch views.
	 */
	final Handler mHandler = new Handler();
	/**
	 * Written by the Timer thread and read on the UI thread inside mUpdateResults.
	 */
	String counterText = "00:00";

    final Runnable mUpdateResults = new Runnable() {
        @Override
        public void run() {
	    	// findViewById returns null when the chosen layout has no counter_incall view, and
	    	// this check skips the update in that case.
	    	if(counter_incall != null) {
	    		counter_incall.setText(counterText);
	    	}
         }
       };

	@Override 
	public void onConfigurationChanged (Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	}

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(InCallActivity.this);
    	try {
	        // With nothing stored, the native layout is used.
	        int customCallScreenNum = sharedPreferences.getInt(Constants.SHARED_PREF_CUSTOM_CALL_SCREEN_ID, Constants.CUSTOM_CALL_SCREEN_UI_NATIVE);
	        
	        int currentapiVersion = Build.VERSION.SDK_INT;
	        
	        switch(customCallScreenNum) {
	        	case Constants.CUSTOM_CALL_SCREEN_UI_NATIVE:
	        		setContentView(R.layout.incall23);
	        		// On Froyo and earlier, the native layout's background is replaced with a
	        		// different drawable.
	        		if(currentapiVersion <= Build.VERSION_CODES.FROYO) {
	        			ImageView iv = (ImageView)findViewById(R.id.bg_image);
	        			iv.setImageResource(R.drawable.in22);	
	        		}
	        		break;
	        	case Constants.CUSTOM_CALL_SCREEN_UI_HTC:
	        		setContentView(R.layout.incall_htc);
	        		break;
	        	case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG:
	        	case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2:
	        		setContentView(R.layout.incall_samsung);
	        		break;
	        }
	    	
    	} catch(Exception e) {
    		// For example, if the stored value is not an int, getInt throws and this fallback
    		// layout is used instead.
    		setContentView(R.layout.incoming23);    		
    	}

    	final RelativeLayout layout = (RelativeLayout)findViewById(R.id.relative_layout);
    	
    	// a touch on the lower third of the screen ends the call
    	layout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean closeCall = false;
				// With a view 900 px tall the threshold is 600, so a touch at y=700 ends the call,
				// while one at y=500 returns false and is not consumed.
				if (event.getY() > (v.getHeight()*2)/3) {
					// Removing the listener first stops later touch events from calling doFinish
					// again.
					layout.setOnTouchListener(null);
					doFinish();
					closeCall = true;
				} 
				return closeCall;
			}
		});

    	// "." is the no-photo value, matching what ContactAccessorNewApi.getContactPhotoUriString
    	// returns when a contact has no photo.
    	String contactPhotoUri = sharedPreferences.getString(Constants.SHARED_PREF_CUSTOM_PHOTO_CALL, ".");
    	long callerContactId = sharedPreferences.getLong(Constants.SHARED_PREF_CALLER_CONTACT_ID_CALL, -1);
    	
    	ImageView targetView = (ImageView)findViewById(R.id.contact_image);
    	Main.setPhotoView(InCallActivity.this, sharedPreferences, targetView, contactPhotoUri, View.INVISIBLE, callerContactId);
    	
    	
    	TextView number = (TextView)findViewById(R.id.contact_number_incall);
    	TextView subText = (TextView)findViewById(R.id.contact_numbersub_incall);
    	
    	counter_incall = (TextView)findViewById(R.id.counter_incall);
    	
    	// The first tick comes after one second, so the display goes from "00:00" to "00:01".
    	counterTimer.scheduleAtFixedRate(new UpdateCounterTimerTask(), 1000, 1000);
    	
    	
    	

    	number.setText(sharedPreferences.getString(Constants.SHARED_PREF_CALLER_NAME_CALL, "Private Number"));
    	// Type and number are joined by a space; when both are unset the text is a single space.
    	subText.setText(sharedPreferences.getString(Constants.SHARED_PREF_CALLER_TYPE_CALL, "") + " " + sharedPreferences.getString(Constants.SHARED_PREF_CALLER_NUMBER_CALL, ""));
		
    	try {
	    	if(sharedPreferences.getBoolean(Constants.SHARED_PREF_PLAYBACK_SOUND, false)) {
		    	boolean playbackIsAsset = false;
		    	long playbackId = sharedPreferences.getLong(Constants.SHARED_PREF_PLAYBACK_ID, 0);
		    	// Only the first row returned for the stored playback id is used; with no match,
		    	// nothing is played.
		    	List<RecordingDbObject> pbos = RecordingDbObject.find(RecordingDbObject.class, "id=?", String.valueOf(playbackId));
		    	if(pbos != null && pbos.size()>0) {
		    		RecordingDbObject pbo = pbos.get(0);
		    		// An IsAsset value of "t" means the path names a file in the app's assets
		    		// rather than on storage.
		    		if(pbo.getIsAsset() != null && pbo.getIsAsset().equals("t")) {
		    			playbackIsAsset = true;
		    		}
			    	mediaPlayer = new MediaPlayer();
			    	if(playbackIsAsset) {
	                    AssetFileDescriptor fd = getAssets().openFd(pbo.getPath());
	                    // Assets are read through their descriptor with a start offset and length,
	                    // because the asset can sit inside a larger file.
	                    mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
	                    fd.close();
				    } else {
			    		File f = new File(pbo.getPath());
				    	if(!f.exists()) {
				    		// Nothing to play, but the screen still shows over the keyguard.
				    		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				    		// This return also skips the flag and exception handling further down.
				    		return;
				    	}
		    	    	mediaPlayer.setDataSource(f.getAbsolutePath());
				    }
			    	mediaPlayer.setLooping(false);
			    	// Playing on the voice-call stream makes the audio sound like call audio, and
			    	// the volume keys then adjust that same stream.
			    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_VOICE_CALL);
			    	setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
					AudioManager am = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
					int max = am.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					boolean playbackOnSpeaker = sharedPreferences.getBoolean(Constants.SHARED_PREF_PLAYBACK_MODE_SPEAKER, false);
					
					if(playbackOnSpeaker) {
						am.setSpeakerphoneOn(true);
						mediaPlayer.setVolume(0.9f, 0.9f);
					} else {
						am.setSpeakerphoneOn(false);
						// Without speaker, the volume is scaled by the stream's maximum: with a
						// maximum of 5 each channel plays at 0.2.
						mediaPlayer.setVolume(1f/max, 1f/max);
					}
	
					
	                // prepare is synchronous, and playback is started from the prepared listener
	                // registered below rather than directly here.
	                mediaPlayer.prepare();
	                
	                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(MediaPlayer mp) {
			                mediaPlayer.start();
						}
					});
	                
		    	}
	    	}
	    	
	    	// Reached only when nothing threw and playback did not return early.
	    	getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
    	} catch(Exception e) {
    		// Any failure in lookup, file access or player setup is logged, and the call screen
    		// stays up without sound.
    		Log.e(LOG_TAG, "Couldn't playback!");
    	}
    	

    }
    /**
     * Reached from touch, keys, onPause and onDestroy, so it can run more than once. Nulling
     * mediaPlayer after release makes later calls skip it; cancelling the timer again does nothing.
     */
    private void doFinish() {
    	counterTimer.cancel();
    	try {
		    if(mediaPlayer != null) {
		    	if( mediaPlayer.isPlaying() ){
		    		mediaPlayer.stop();
		    	}		
		    	mediaPlayer.release();
		    	mediaPlayer = null;
		    }
    	} catch(Exception e) {
    	}
	    // Reports RESULT_OK to whichever activity started this one for a result.
	    setResult(RESULT_OK );
    	finish();
    }
    
    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
    	// Back, end-call and mute all end the call and are reported as handled; other keys return
    	// false without calling the superclass.
    	switch(keyCode) {
	      case KeyEvent.KEYCODE_BACK:
	      case KeyEvent.KEYCODE_ENDCALL:
	      case KeyEvent.KEYCODE_MUTE:
		    	doFinish();
		      return true;
    	}
	    return false;
	}
    
    @Override
	public void onPause() {
    	super.onPause();
		// This literal key has no entry in Constants. When it is true, a pause does not end the
		// call, and onDestroy still calls doFinish later.
		boolean proximity = sharedPreferences.getBoolean("pref_proximity_on", false);
		
		if(!proximity) {
	    	doFinish();
		}
    }
    @Override
	public void onDestroy() {
		super.onDestroy();
		// Covers the case where onPause skipped doFinish, so the player is still released.
		doFinish();
    }
    
    class UpdateCounterTimerTask extends TimerTask {
        /**
         * Counts elapsed seconds for this task only.
         */
        int counter = 0;

		@Override
		public void run() {
			++counter;
			int minutes = counter/60;
			int seconds = counter%60;
			
			// For example, 75 gives "01:15"; from 6000 seconds the minutes have three digits,
			// giving "100:00".
			String minutesString = (minutes<10 ? "0" : "") + minutes;
			String secondsString = (seconds<10 ? "0" : "") + seconds;
			counterText = minutesString + ":" + secondsString;
			 // TimerTask runs on the Timer's own thread, so the view update is posted to the
			 // main-thread handler.
			 mHandler.post(mUpdateResults);
		}
	}
}
