/*
 * Turns a broadcast carrying a push message into a status-bar notification, but only when the
 * broadcast's "push_local" extra equals "active". The message text is used as the notification
 * body. It is also put as an extra on the intent that relaunches the app activity when the
 * notification is tapped.
 */
package com.talbedor.realboxing;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

public class GcmTimeAlarm extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.LogOut("GCM GcmTimeAlarm onReceive ");

		// Any exception is caught below and ends the method without a notification, for example a
		// null extras bundle from an intent sent without extras.
		try {
			
			Bundle extras = intent.getExtras();
			Logger.LogOut("GCM GcmTimeAlarm " + extras.toString() );
		    
			String _GcmNotifData      = extras.getString( "push_message"  );
			
			String  _local = extras.getString( "push_local" );
			
			// The null check comes first, so a missing "push_local" extra skips the notification
			// instead of throwing.
			if( (_local != null) && (_local.equals("active")) )
			{
				Logger.LogOut("GCM GcmTimeAlarm onReceive Send info");
	
			    NotificationManager  notificationManager  = (NotificationManager)(context.getSystemService( Context.NOTIFICATION_SERVICE ));
	
				Intent    _LocalIntent    = new Intent( context, UE3JavaApp.class );
				_LocalIntent.putExtra( "ActivityLaunchedFromNotification" , true );
				_LocalIntent.putExtra( "GcmNotifBadge"                    , 0 );
				_LocalIntent.putExtra( "GcmNotifData"                     , _GcmNotifData );
		       
				// Request code 0 with FLAG_UPDATE_CURRENT makes a later alarm replace the extras
				// of an earlier matching pending intent instead of adding a second one, and
				// FLAG_ONE_SHOT lets it be sent only once.
				PendingIntent  _ContentIntent  =  PendingIntent.getActivity( context, 0, _LocalIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE );
	
		        NotificationCompat.Builder   _Builder   = new NotificationCompat.Builder( context, context.getString( R.string.gcm_channel_id ) )
		           .setSmallIcon    (  R.drawable.icon__notification    )
		           .setContentTitle(  context.getApplicationInfo().loadLabel( context.getPackageManager() ) )
		           .setStyle       ( new NotificationCompat.BigTextStyle().bigText( _GcmNotifData ) )
		           .setContentText ( _GcmNotifData );
	
		        // Vibration, sound and the tap action are attached only on API level 11 and above.
		        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
		        {
		        	_Builder.setVibrate       ( new long[] {400, 400} );
		        	_Builder.setSound         ( Uri.parse( "android.resource://" + context.getPackageName() + "/" + R.raw.pushsound ) );
		        	
		        	_Builder.setContentIntent ( _ContentIntent );
		        }
		       
		        // The fixed id 0 makes each new notification replace the one already shown, so at
		        // most one of these is visible at a time.
		        notificationManager.notify( 0, _Builder.build() );
			}
		} catch (Exception _Ex) {
		}
    }
}
