/*
 * Shows a dialog for picking the home-screen widget's delay in hours, minutes and seconds. The
 * value stored under "widget_delay" is split across the three pickers, and pressing Set joins them
 * back into milliseconds, saves the result and broadcasts an update to every ButtonWidget1x1. Any
 * dismissal of the dialog finishes the activity.
 */
package com.drabeto.fake.call.library;

import android.app.Activity;
import android.app.AlertDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.ButtonWidget1x1;
import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.NumberPicker;
import com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.R;

public class SetWidgetDelay extends Activity	{

	/**
	 * The multipliers chain from seconds: a minute is 60000 ms and an hour 3600000 ms.
	 */
	public static final long SECONDS_TO_MS_MULTIPLIER = 1000;
	public static final long MINUTES_TO_MS_MULTIPLIER = SECONDS_TO_MS_MULTIPLIER*60;
	public static final long HOURS_TO_MS_MULTIPLIER = MINUTES_TO_MS_MULTIPLIER*60;	
	
	@Override
	public void onCreate(Bundle savedInstanceState)	{
		super.onCreate(savedInstanceState);		

		LayoutInflater inflater = (LayoutInflater) getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	    View layout = inflater.inflate(R.layout.choose_snooze_time,
	                                   (ViewGroup) findViewById(R.id.pick_snooze_dialog));
	    
	    final NumberPicker hoursPicker = (NumberPicker) layout.findViewById(R.id.snooze_hours_picker);
	    final NumberPicker minutesPicker = (NumberPicker) layout.findViewById(R.id.snooze_minutes_picker);
	    final NumberPicker secondsPicker = (NumberPicker) layout.findViewById(R.id.snooze_seconds_picker);
	    
	    // Hours stop at 99, so the longest delay that can be set is 99 h 59 m 59 s, which is
	    // 359999000 ms.
	    hoursPicker.setRange(0, 99);
	    minutesPicker.setRange(0, 59);
	    secondsPicker.setRange(0, 59);
	    
	    SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SetWidgetDelay.this);
	    // Defaults to 5000 ms when nothing is stored, which shows as 0 h 0 m 5 s.
	    long currentDelay = sharedPreferences.getLong("widget_delay", 5000);
	    
	    // Splits by repeated division and subtraction: 3725000 ms gives 1 hour, leaving 125000,
	    // which gives 2 minutes, leaving 5000, which gives 5 seconds. Leftover milliseconds below
	    // a second are dropped.
	    long hours = currentDelay/HOURS_TO_MS_MULTIPLIER;
	    currentDelay -= (hours*HOURS_TO_MS_MULTIPLIER);
	    
	    long minutes = currentDelay/MINUTES_TO_MS_MULTIPLIER;
	    currentDelay -= (minutes*MINUTES_TO_MS_MULTIPLIER);
	    
	    long seconds = currentDelay/SECONDS_TO_MS_MULTIPLIER;
	    
	    hoursPicker.setCurrent((int)hours);
	    minutesPicker.setCurrent((int)minutes);
	    secondsPicker.setCurrent((int)seconds);
	    
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);	    
	    builder.setView(layout);
	    
        builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                //convert to a delay, and save it in preferences
                int hours = hoursPicker.getCurrent();
                int minutes = minutesPicker.getCurrent();
                int seconds = secondsPicker.getCurrent();
                
                // Each int is multiplied by a long constant, so the sum is computed in long and
                // cannot overflow for these ranges.
                long timeInMs = hours*HOURS_TO_MS_MULTIPLIER + minutes*MINUTES_TO_MS_MULTIPLIER + seconds*SECONDS_TO_MS_MULTIPLIER;
                
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(SetWidgetDelay.this);
    			SharedPreferences.Editor editor = sharedPreferences.edit();
    			editor.putLong("widget_delay", timeInMs);
    			editor.commit();
    			
    			//update the widget to show the current value
    			Intent intent = new Intent(SetWidgetDelay.this, ButtonWidget1x1.class);
    	        // An explicit update intent carrying the ids of all placed 1x1 widgets makes
    	        // ButtonWidget1x1 receive an update for each of them.
    	        intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);

    	        //update the 1x1 widgets
    	        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager.getInstance(SetWidgetDelay.this).getAppWidgetIds(new ComponentName(SetWidgetDelay.this, ButtonWidget1x1.class)));
    	        SetWidgetDelay.this.sendBroadcast(intent); 

    	        Toast.makeText(SetWidgetDelay.this, "Widget Updated", Toast.LENGTH_SHORT).show();
                // finish is also reached through the dismiss listener below; both paths close the
                // activity.
                dialog.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {                                            
                 dialog.dismiss();
            }
        });
        
        AlertDialog dialog = builder.create();
        
        // Cancel, Back or touching outside all end in a dismissal, so the activity does not stay
        // open once the dialog is gone.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()	{
			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
        });
        
        dialog.show();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
