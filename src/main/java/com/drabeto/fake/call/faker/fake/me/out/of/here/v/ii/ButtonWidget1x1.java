/*
 * Builds the 1x1 home-screen widget, whose one button opens StartAlarmActivity carrying the delay
 * stored under "widget_delay". Both onUpdate and the update branch of onReceive go through
 * updateView, which reads the preference each time, so a redraw picks up the latest stored delay.
 * An update broadcast with ids is drawn in onReceive and then again when super.onReceive
 * dispatches it to onUpdate. Delete broadcasts go straight to onDeleted and skip the base class.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class ButtonWidget1x1 extends AppWidgetProvider {

	public static String ACTION_WIDGET_RECEIVER = "com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.FakeMeOutOfHereWidget1x1";
	public static String ACTION_WIDGET_CONFIGURE = "FakeMeOutOfHere2Widget1Schedule";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

	    updateView(context, appWidgetManager, appWidgetIds);
	    
	}

	private void updateView(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to 5000 when no delay has been stored.
		long newTime = prefs.getLong("widget_delay",5000);
		
	    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget1x1);

	    Intent configIntent = new Intent(context, StartAlarmActivity.class);
	    configIntent.setAction(ACTION_WIDGET_CONFIGURE);
	    // The key is the package name plus ".time", a long extra, unlike the plain int "time"
	    // extra the 4x1 widget sends.
	    configIntent.putExtra(context.getApplicationContext().getPackageName() + ".time", newTime);

	    // The request code is the delay cast to int, so each delay gets its own PendingIntent;
	    // with flags 0 a matching existing PendingIntent would otherwise keep its old extras.
	    PendingIntent configPendingIntent = PendingIntent.getActivity(context, (int)newTime, configIntent, 0);

	    views.setOnClickPendingIntent(R.id.button_custom, configPendingIntent);
	    
	    appWidgetManager.updateAppWidget(appWidgetIds, views);

	}
	
	@Override  
	public void onReceive(Context context, Intent intent) {  
	    String action = intent.getAction(); 

	    if (AppWidgetManager.ACTION_APPWIDGET_UPDATE.equals(action)) {  
	        // retrieve all ids for instances assigned to the Widget for this 
	        //provider
	        if (intent.getExtras() != null) {  
		        // A broadcast without an id array redraws nothing here.
		        int[] ids = (int[]) intent.getExtras().get(AppWidgetManager.EXTRA_APPWIDGET_IDS);  
		        if (ids != null) {  
		            updateView(context, AppWidgetManager.getInstance(context), ids);  
		        }  
	        }  
	    }  

	    // allow widget delete to be detected  
	    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {  
	        final int appWidgetId = intent.getExtras().getInt(  
	                AppWidgetManager.EXTRA_APPWIDGET_ID,  
	                AppWidgetManager.INVALID_APPWIDGET_ID);  
	        // Only a valid id reaches onDeleted; delete broadcasts are never passed to
	        // super.onReceive.
	        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {  
	            this.onDeleted(context, new int[] { appWidgetId });  
	        }  
	    } else {
	        super.onReceive(context, intent);  
	    }
	} 
}
