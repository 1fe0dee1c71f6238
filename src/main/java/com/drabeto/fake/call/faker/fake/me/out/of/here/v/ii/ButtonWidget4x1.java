/*
 * Builds the 4x1 widget, whose four buttons each open StartAlarmActivity with a fixed "time" extra
 * of 0, 5000, 20000 or 60000. Unlike the 1x1 widget it reads no preferences, and update broadcasts
 * reach onUpdate only through super.onReceive. Delete broadcasts with a valid id go straight to
 * onDeleted instead of the base class.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * Implementation of App Widget functionality.
 */
public class ButtonWidget4x1 extends AppWidgetProvider {

	public static String ACTION_WIDGET_RECEIVER = "com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii.FakeMeOutOfHereWidget4x1";
	public static String ACTION_WIDGET_CONFIGURE = "FakeMeOutOfHere2Widget4Schedule";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

	    RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget4x1);

	    Intent configIntent = new Intent(context, StartAlarmActivity.class);
	    configIntent.setAction(ACTION_WIDGET_CONFIGURE);
	    // The literals make these int extras, not longs.
	    configIntent.putExtra("time", 0);
	    
	    Intent configIntent5s = new Intent(context, StartAlarmActivity.class);
	    configIntent5s.setAction(ACTION_WIDGET_CONFIGURE);
	    configIntent5s.putExtra("time", 5000);
	    
	    Intent configIntent20s = new Intent(context, StartAlarmActivity.class);
	    configIntent20s.setAction(ACTION_WIDGET_CONFIGURE);
	    configIntent20s.putExtra("time", 20000);
	    
	    Intent configIntent60s = new Intent(context, StartAlarmActivity.class);
	    configIntent60s.setAction(ACTION_WIDGET_CONFIGURE);
	    configIntent60s.putExtra("time", 60000);

	    // All four intents share component and action, so only the distinct request codes, set
	    // equal to each delay, keep the PendingIntents and their extras apart. The different
	    // action keeps them apart from the 1x1 widget's PendingIntent that has the same code 5000.
	    PendingIntent configPendingIntent = PendingIntent.getActivity(context, 0, configIntent, 0);
	    PendingIntent configPendingIntent5s = PendingIntent.getActivity(context, 5000, configIntent5s, 0);
	    PendingIntent configPendingIntent20s = PendingIntent.getActivity(context, 20000, configIntent20s, 0);
	    PendingIntent configPendingIntent60s = PendingIntent.getActivity(context, 60000, configIntent60s, 0);

	    // The buttons map, in order, to 0, 5000, 20000 and 60000.
	    views.setOnClickPendingIntent(R.id.button_one, configPendingIntent);
	    views.setOnClickPendingIntent(R.id.button_two, configPendingIntent5s);
	    views.setOnClickPendingIntent(R.id.button_three, configPendingIntent20s);
	    views.setOnClickPendingIntent(R.id.button_four, configPendingIntent60s);
	    
	    // One RemoteViews is applied to every widget id passed in.
	    appWidgetManager.updateAppWidget(appWidgetIds, views);
	    
	}
	
	@Override  
	public void onReceive(Context context, Intent intent) {  
	    String action = intent.getAction();  

	    // allow widget delete to be detected  
	    if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(action)) {  
	        final int appWidgetId = intent.getExtras().getInt(  
	                AppWidgetManager.EXTRA_APPWIDGET_ID,  
	                AppWidgetManager.INVALID_APPWIDGET_ID);  
	        // An id that is absent or invalid is ignored, and the base class still isn't called.
	        if (appWidgetId != AppWidgetManager.INVALID_APPWIDGET_ID) {  
	            this.onDeleted(context, new int[] { appWidgetId });  
	        }  
	    } else {
	        super.onReceive(context, intent);  
	    }
	} 
}
