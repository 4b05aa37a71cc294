package com.talbedor.realboxing;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * When the service is finished, it calls {@code completeWakefulIntent()} on
 * {@code GcmBroadcastReceiver} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    
    private NotificationManager mNotificationManager;
	private UE3JavaApp notificationReceiver;
    private final IBinder mBinder = new LocalBinder();

    /**
     * Lets a component bound in the same process reach this service to register or clear the
     * notification receiver.
     */
    public class LocalBinder extends Binder {
    	public GcmIntentService getService() {
            return GcmIntentService.this;
        }
    }

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    public IBinder onBind(Intent intent) {
    	return mBinder;
    } 

    /**
     * IntentService runs this on a worker thread, one intent at a time. The wake lock is released
     * only for a non-null intent.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected void onHandleIntent(Intent intent) {
    	try
    	{
    	Bundle extras = null;
    	GoogleCloudMessaging gcm = null;
    	String messageType = null;
    	
		if (intent != null)
		{
			extras = intent.getExtras();
			gcm = GoogleCloudMessaging.getInstance(this);
			messageType = gcm.getMessageType(intent);
		}

		// Empty extras skip the notification, but the wake lock below is still released.
		if(extras != null && !extras.isEmpty())
		{
	        // The getMessageType() intent parameter must be the intent you received
	        // in your BroadcastReceiver.
			
	        // Filter messages based on message type; unknown message types are ignored.
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            sendNotification(alertJson("Send error: " + extras.toString()));
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	            sendNotification(alertJson("Deleted messages on server: " + extras.toString()));
	        // If it's a regular GCM message, do some work.
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
	            // Post notification of received message.
	            sendNotification(extras.getString("notif"));
	        }
		}

		if (intent != null)
		{
	        // Release the wake lock provided by the WakefulBroadcastReceiver.
	        GcmBroadcastReceiver.completeWakefulIntent(intent);
		}

    	}
    	catch (Exception e)
    	{
    		e.printStackTrace();
    	}
    }

    // Wraps plain text in the message format that sendNotification reads.
    private static String alertJson(String body) throws JSONException {
    	return new JSONObject().put("alert", new JSONObject().put("body", body)).toString();
    }

    // Put the message into a notification and post it.
    private void sendNotification(String msgJson) {

    	Logger.LogOut("GCM GcmIntentService sendNotification ");

    	try
    	{
    		// Notification message format:
    		// {"alert":{"body":"'messagealertbody'"},"badge":'badgenotificationnumber'}
    		JSONObject jRoot = new JSONObject(msgJson);
    		// A missing "alert" object or "body" throws JSONException. The outer catch then
    		// swallows it, and no notification is shown.
    		JSONObject jAlert = jRoot.getJSONObject("alert");
    		int badge = 0;
    		String notifBody = "";
    		String notifTitle = getApplicationInfo().loadLabel(getPackageManager()).toString();
    		try {
    			// The badge is optional, and a missing key leaves it at 0.
    			badge = Integer.parseInt(jRoot.getString("badge"));
			} catch (JSONException e) { }
    		notifBody = jAlert.getString("body");

    		mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    		
    		// Show notification in status bar
    		
    		Intent notificationIntent = new Intent(this, UE3JavaApp.class);
    		// These extras travel with the activity launch intent when the user taps the
    		// notification.
    		notificationIntent.putExtra("ActivityLaunchedFromNotification", true);
    		notificationIntent.putExtra("GcmNotifBadge", badge);
    		notificationIntent.putExtra("GcmNotifData", notifBody);

    		// FLAG_ONE_SHOT allows the intent to be sent only once. FLAG_IMMUTABLE stops the
    		// sender from altering its extras. The request code is the notification id, and
    		// FLAG_UPDATE_CURRENT gives the tap this message's extras.
    		PendingIntent notificationPendingIntent = PendingIntent.getActivity(this, badge, notificationIntent, PendingIntent.FLAG_ONE_SHOT
    				| PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
    				);
    		
    		
    		
    		NotificationCompat.Builder builder =
    				new NotificationCompat.Builder(this, getString(R.string.gcm_channel_id))
    		.setSmallIcon(R.drawable.icon__notification)
    		.setContentTitle(notifTitle)
    		.setStyle(new NotificationCompat.BigTextStyle().bigText(notifBody))
    		.setContentText(notifBody);
    		
			// Vibration, sound and the tap action are set only on API 11 and above. The pattern
			// waits 400 ms and then vibrates for 400 ms.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) { 
					builder.setVibrate(new long[] { 400, 400 });

					builder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.pushmove));

					builder.setContentIntent(notificationPendingIntent);
			}
			
			// The in-app callback runs only while an activity is registered, and it runs before
			// the notification is posted.
			if(notificationReceiver != null){
    			notificationReceiver.OnGCMNotificationReceived(badge, notifBody);
			}
			
			// The badge doubles as the notification id. For example, two messages with badge 3
			// leave a single notification, because the second replaces the first.
			mNotificationManager.notify(badge, builder.build());

    	}
    	catch(Exception e)
    	{
    		e.printStackTrace();
    	}
    }
    
    public void registerNotificationReceiver(UE3JavaApp app){
    	notificationReceiver = app;
	}
	
	public void unregisterNotificationReceiver(){
		notificationReceiver = null;
	}    
}
