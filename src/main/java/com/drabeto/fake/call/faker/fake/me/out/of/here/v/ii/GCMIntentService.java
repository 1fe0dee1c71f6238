/*
 * Receives push messages through the GCM base service and turns each one into a notification. The
 * payload arrives either as one "urb" string or as separate extras. Both forms give a numeric
 * type, a title, a message and extra data, and the type picks what tapping the notification opens.
 * The registration callbacks do nothing, and errors are only logged.
 */
package com.drabeto.fake.call.faker.fake.me.out.of.here.v.ii;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

	/**
	 * The sender id is a static constant, so its value is ready for this call even though it is
	 * declared below the constructor.
	 */
	public GCMIntentService() {
		super(GCM_SENDER_ID);
	}

	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	
	
    @Override
    protected void onError(Context context, String error) {
        Log.d("c2dm", "ERROR: " + error);
    }

    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.w("C2DM", "Received new C2DM message from Server!\n" + intent);

        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle bundle = intent.getExtras();
        
        C2DMInfoBean c2dmInfoBean = new C2DMInfoBean();
        
        
        int messageType = 0;
        String title = null;
        String message = null;
        String extraData = null;
        
        // When an "urb" string is present, it takes precedence over the separate extras.
        String urbMessage = bundle.getString("urb");
        
        if (urbMessage != null) {
        	// "urb" payload holds type, title, message and extra data separated by "**"; a field may
        	// be empty or hold a single "*"
	        String[] fields = urbMessage.split("\\*\\*", -1);
	        // The payload must split into at least four fields with a number first, or the
	        // indexing or parseInt throws.
	        messageType = Integer.parseInt(fields[0]);
	        title = fields[1];
	        message = fields[2];
	        extraData = fields[3];
        } else {
	        // Without "urb", a missing or non-numeric "type" extra makes parseInt throw.
	        messageType = Integer.parseInt(bundle.getString("type"));
	        title = bundle.getString("title");
	        message = bundle.getString("message");
	        extraData = bundle.getString("extra.data");
        }
        
        // Tell the c2dm bean what type of msg this is:
        c2dmInfoBean.setMessageType(messageType);
        c2dmInfoBean.setSpecificData(extraData);
        
        Intent c2dmLaunchIntent = null;
        // Type 1 opens extraData as a URI, and type 2 opens Main carrying the bean. Any other type
        // leaves the launch intent null, and its notification opens nothing.
        switch (messageType) {
        
            case 1:
                c2dmLaunchIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(extraData));
                break;
                
            case 2:
            	String intentExtraKey = context.getPackageName() + ".c2dmInfo";
            	c2dmLaunchIntent = new Intent(context, Main.class);
            	c2dmLaunchIntent.putExtra(intentExtraKey, c2dmInfoBean);
            	break;
            
        }
        
        // The title doubles as the ticker text, and the time shown is when the message was
        // received.
        Notification.Builder c2dmNotificationBuilder = new Notification.Builder(context).setSmallIcon(R.drawable.ic_launcher).setTicker(title).setWhen(System.currentTimeMillis());

        PendingIntent pendingIntent = c2dmLaunchIntent == null ? null : PendingIntent.getActivity(context, 0, c2dmLaunchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification c2dmNotification = c2dmNotificationBuilder.setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();
        // Auto-cancel removes the notification once it is tapped.
        c2dmNotification.flags |= Notification.FLAG_AUTO_CANCEL;

        // A fixed tag and id mean that each new message replaces the previous notification instead
        // of stacking under it.
        int postID = 2;
        String postTag = context.getPackageName() + "c2dmMsg";

        notificationManager.notify(postTag, postID, c2dmNotification);

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {        
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {        
    }

}
