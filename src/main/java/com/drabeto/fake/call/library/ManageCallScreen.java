/*
 * Lets the user pick one of four incoming-call screen styles with arrow buttons and saves the pick
 * under "custom_call_ui". The starting choice comes from that preference or, when it is unset
 * (-1), from the "is_sense" and "is_samsung" flags, falling back to native. chosenCallScreen holds
 * the current pick. setCallScreenParams is the only place that changes it, and it also shows the
 * matching text and image pair. The arrow handlers compute the next value from chosenCallScreen,
 * Save writes it, and Cancel leaves the preference untouched.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R;

public class ManageCallScreen extends Activity {
	
	/**
	 * Read by both scroll helpers and by Save. It must be updated only through setCallScreenParams
	 * so the stored value and the visible views stay in step.
	 */
	private int chosenCallScreen = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_call_ui);  
        
        //Set to portrait mode
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        //Set up prefs
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        
        final TextView htcTextView = (TextView) findViewById(R.id.htc_inc_tv);
        final TextView nativeTextView = (TextView) findViewById(R.id.android_inc_tv);
        final TextView samsungTextView = (TextView) findViewById(R.id.samsung_inc_tv);
        final TextView samsung2TextView = (TextView) findViewById(R.id.samsung_inc_2_tv);
        final ImageView htcImageView = (ImageView) findViewById(R.id.htc_inc);
        final ImageView nativeImageView = (ImageView) findViewById(R.id.native_inc);
        final ImageView samsungImageView = (ImageView) findViewById(R.id.samsung_inc);
        final ImageView samsung2ImageView = (ImageView) findViewById(R.id.samsung_inc2);
        ImageView leftArrowButton = (ImageView) findViewById(R.id.left_arrow);
        ImageView rightArrowButton = (ImageView) findViewById(R.id.right_arrow);
        Button saveButton = (Button) findViewById(R.id.save_button);
        Button cancelButton = (Button) findViewById(R.id.cancel_button);
        
        // -1 marks that no style has been saved yet. A saved value is not validated against the
        // four constants.
        int tempCallScreen = sharedPreferences.getInt("custom_call_ui", -1);
        if (tempCallScreen == -1){
        	// The Sense flag is checked before the Samsung flag, so a device with both flags set
        	// starts on HTC.
        	if (sharedPreferences.getBoolean("is_sense", false)){
        		tempCallScreen = Constants.CUSTOM_CALL_SCREEN_UI_HTC;
        		setCallScreenParams(tempCallScreen, htcTextView, nativeTextView, samsungTextView,
        				samsung2TextView, htcImageView, nativeImageView, samsungImageView, samsung2ImageView);
        	}
        	else if (sharedPreferences.getBoolean("is_samsung", false)){
        		tempCallScreen = Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG;
        		setCallScreenParams(tempCallScreen, htcTextView, nativeTextView, samsungTextView,
        				samsung2TextView, htcImageView, nativeImageView, samsungImageView, samsung2ImageView);
        	}
        	else{
        		tempCallScreen = Constants.CUSTOM_CALL_SCREEN_UI_NATIVE;
        		setCallScreenParams(tempCallScreen, htcTextView, nativeTextView, samsungTextView,
        				samsung2TextView, htcImageView, nativeImageView, samsungImageView, samsung2ImageView);
        	}
        }
        else{
        	//Set layout params to current phone setting from prefs
			setCallScreenParams(tempCallScreen, htcTextView, nativeTextView, samsungTextView,
					samsung2TextView, htcImageView, nativeImageView, samsungImageView, samsung2ImageView);
        }
        
        // Arrow button listeners
        leftArrowButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Each click computes the neighbour of the current pick and then makes it current,
        		// so repeated clicks move one step at a time.
        		int callScreen = scrollScreensLeft();
            	setCallScreenParams(callScreen, htcTextView, nativeTextView, samsungTextView, samsung2TextView, htcImageView, nativeImageView, samsungImageView, samsung2ImageView);
            }
        });
        rightArrowButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		int callScreen = scrollScreensRight();
            	setCallScreenParams(callScreen, htcTextView, nativeTextView, samsungTextView, samsung2TextView, htcImageView, nativeImageView, samsungImageView, samsung2ImageView);
            }
        });
        
        // Button listeners
        cancelButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
        		// Finishing without writing keeps the earlier preference, or its absence, as it
        		// was.
        		finish();
            }
        });
        saveButton.setOnClickListener(new OnClickListener() {
        	public void onClick(View v) {
                Editor editor = sharedPreferences.edit();
                // Saves whatever is current, including an unrecognised value that was loaded and
                // never scrolled away from.
                editor.putInt("custom_call_ui", chosenCallScreen);
                editor.commit();
        		finish();
            }
        });

    }
    
    //Scroll through the call screen types to the left
    private int scrollScreensLeft() {
		// Wraps from NATIVE to SAMSUNG_2 and otherwise subtracts one. The cycle reaches all four
		// styles only if the constants are consecutive, with NATIVE lowest and SAMSUNG_2 highest.
		if (chosenCallScreen == Constants.CUSTOM_CALL_SCREEN_UI_NATIVE){
			return Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2;
		}
		else{
			return chosenCallScreen - 1;
		}
	}
    
    //Scroll through the call screen types to the right
    private int scrollScreensRight() {
		// Mirrors scrollScreensLeft: SAMSUNG_2 wraps to NATIVE, and every other value adds one.
		if (chosenCallScreen == Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2){
			return Constants.CUSTOM_CALL_SCREEN_UI_NATIVE;
		}
		else{
			return chosenCallScreen + 1;
		}
	}
    
    //Set text and images based on the int passed
	private void setCallScreenParams(int callScreen, TextView htcTextView, TextView nativeTextView, TextView samsungTextView, TextView samsung2TextView, ImageView htcImageView, ImageView nativeImageView, ImageView samsungImageView, ImageView samsung2ImageView){
		// Assigned before the switch, so a value that matches no case is still recorded while the
		// views keep their previous visibility.
		chosenCallScreen = callScreen;
		// Each case makes exactly one text view and its image visible and hides the other three
		// pairs.
		switch(callScreen){
		    case Constants.CUSTOM_CALL_SCREEN_UI_NATIVE:  
		    	htcTextView.setVisibility(View.GONE);
				nativeTextView.setVisibility(View.VISIBLE);
				samsungTextView.setVisibility(View.GONE);
				samsung2TextView.setVisibility(View.GONE);
				htcImageView.setVisibility(View.GONE);
				nativeImageView.setVisibility(View.VISIBLE);
				samsungImageView.setVisibility(View.GONE);
				samsung2ImageView.setVisibility(View.GONE);
			    break;
		    
		    case Constants.CUSTOM_CALL_SCREEN_UI_HTC:  
				htcTextView.setVisibility(View.VISIBLE);
				nativeTextView.setVisibility(View.GONE);
				samsungTextView.setVisibility(View.GONE);
				samsung2TextView.setVisibility(View.GONE);
				htcImageView.setVisibility(View.VISIBLE);
				nativeImageView.setVisibility(View.GONE);
				samsungImageView.setVisibility(View.GONE);
				samsung2ImageView.setVisibility(View.GONE);
			    break;
			    
		    case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG:  
				htcTextView.setVisibility(View.GONE);
				nativeTextView.setVisibility(View.GONE);
				samsungTextView.setVisibility(View.VISIBLE);
				samsung2TextView.setVisibility(View.GONE);
				htcImageView.setVisibility(View.GONE);
				nativeImageView.setVisibility(View.GONE);
				samsungImageView.setVisibility(View.VISIBLE);
				samsung2ImageView.setVisibility(View.GONE);
			    break;
			    
		    case Constants.CUSTOM_CALL_SCREEN_UI_SAMSUNG_2:  
				htcTextView.setVisibility(View.GONE);
				nativeTextView.setVisibility(View.GONE);
				samsungTextView.setVisibility(View.GONE);
				samsung2TextView.setVisibility(View.VISIBLE);
				htcImageView.setVisibility(View.GONE);
				nativeImageView.setVisibility(View.GONE);
				samsungImageView.setVisibility(View.GONE);
				samsung2ImageView.setVisibility(View.VISIBLE);
			    break;
		    
		}
	}

	@Override
    public void onConfigurationChanged(Configuration newConfig) {
            // Only passes the change to the superclass; the activity adds no handling of its own.
            super.onConfigurationChanged(newConfig);

    }
}
