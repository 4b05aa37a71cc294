/*
 * Wraps the PlayHaven SDK for the main UE3JavaApp activity. onCreate must run first: it copies the
 * app's generated resource ids into the library's R fields, keeps the activity reference and
 * configures the SDK, then sends an open request. ContentRequest later launches a full-screen
 * placement with startActivityForResult. OnActivityResult turns the returned result code into a
 * call back on the same activity. Every step is logged through Logger.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Intent;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.view.FullScreen;

import java.io.PrintWriter;
import java.io.StringWriter;

class PlayHavenAndroid
{
	/**
	 * This is the request code that tags full-screen content launches, so OnActivityResult can
	 * recognise their results among any others the activity receives.
	 */
	private static int CONTENT_REQUEST_CODE = 12745;
	/**
	 * This is set only in onCreate. ContentRequest and OnActivityResult both dereference it, so
	 * they depend on onCreate having run first.
	 */
	private UE3JavaApp MainActivity;
	
	public void onCreate( UE3JavaApp AppActivity)
	{
		Logger.LogOut("PlayHavenAndroid onCreate(UE3JavaApp AppActivity)");

		 // Point the PlayHaven library's resource ids at this app's resources
		 com.playhaven.android.R.attr.badgeTextColor = R.attr.badgeTextColor;
	     com.playhaven.android.R.attr.cuDisplayOptions = R.attr.cuDisplayOptions;
	     com.playhaven.android.R.attr.placementTag = R.attr.placementTag;
	     com.playhaven.android.R.drawable.playhaven = R.drawable.playhaven;
	     com.playhaven.android.R.drawable.playhaven_badge = R.drawable.playhaven_badge;
	     com.playhaven.android.R.drawable.playhaven_overlay = R.drawable.playhaven_overlay;
	     com.playhaven.android.R.id.animation = R.id.animation;
	     com.playhaven.android.R.id.auto = R.id.auto;
	     com.playhaven.android.R.id.com_playhaven_android_view_Exit = R.id.com_playhaven_android_view_Exit;
	     com.playhaven.android.R.id.com_playhaven_android_view_Exit_button = R.id.com_playhaven_android_view_Exit_button;
	     com.playhaven.android.R.id.com_playhaven_android_view_LoadingAnimation = R.id.com_playhaven_android_view_LoadingAnimation;
	     com.playhaven.android.R.id.com_playhaven_android_view_Overlay = R.id.com_playhaven_android_view_Overlay;
	     com.playhaven.android.R.id.none = R.id.none;
	     com.playhaven.android.R.id.overlay = R.id.overlay;
	     com.playhaven.android.R.id.playhaven_activity_view = R.id.playhaven_activity_view;
	     com.playhaven.android.R.id.playhaven_dialog_view = R.id.playhaven_dialog_view;
	     com.playhaven.android.R.integer.google_play_services_version = R.integer.google_play_services_version;
	     com.playhaven.android.R.layout.playhaven_activity = R.layout.playhaven_activity;
	     com.playhaven.android.R.layout.playhaven_dialog = R.layout.playhaven_dialog;
	     com.playhaven.android.R.layout.playhaven_exit = R.layout.playhaven_exit;
	     com.playhaven.android.R.layout.playhaven_loadinganim = R.layout.playhaven_loadinganim;
	     com.playhaven.android.R.layout.playhaven_overlay = R.layout.playhaven_overlay;
	     com.playhaven.android.R.string.playhaven_public_api_server = R.string.playhaven_public_api_server;
	     com.playhaven.android.R.string.playhaven_request_content = R.string.playhaven_request_content;
	     com.playhaven.android.R.string.playhaven_request_event = R.string.playhaven_request_event;
	     com.playhaven.android.R.string.playhaven_request_iap_tracking = R.string.playhaven_request_iap_tracking;
	     com.playhaven.android.R.string.playhaven_request_install = R.string.playhaven_request_install;
	     com.playhaven.android.R.string.playhaven_request_open_v3 = R.string.playhaven_request_open_v3;
	     com.playhaven.android.R.string.playhaven_request_open_v4 = R.string.playhaven_request_open_v4;
	     com.playhaven.android.R.string.playhaven_request_push = R.string.playhaven_request_push;
	     com.playhaven.android.R.string.playhaven_request_subcontent = R.string.playhaven_request_subcontent;
	     com.playhaven.android.R.style.com_playhaven_android_view_LoadingAnimation_indicator = R.style.com_playhaven_android_view_LoadingAnimation_indicator;
	     com.playhaven.android.R.style.com_playhaven_android_view_LoadingAnimation_layout = R.style.com_playhaven_android_view_LoadingAnimation_layout;
		 		 
		 // The activity is stored only after the resource ids are copied, so the library sees this
		 // app's ids before any configure or request call.
		 MainActivity = AppActivity;		 
		    
		 String AppId = "YOUR_PLAYHAVEN_APP_ID";
		 String SecretKey = "YOUR_PLAYHAVEN_SECRET_KEY";		        
	
		Logger.LogOut("PlayHavenAndroid PlayHaven_AreAdsEnable");
        // Any Throwable from configuring or from the open request is caught and logged, so
        // onCreate always returns normally. The wrapper then stays usable even when the SDK is not
        // set up.
        try
        {
        	
        	PlayHaven.configure (MainActivity, AppId, SecretKey );
            
            OpenRequest open = new OpenRequest();            
            open.send(MainActivity);
        }
        catch(Throwable t)
        {
        	Logger.LogOut(t.toString());
        	PrintException(t);
        }
	}
	
	public void PrintException(Throwable e)
	{
	    // The stack trace is printed into an in-memory StringWriter so the whole trace can go to
	    // Logger as one string instead of to standard error.
	    StringWriter errors = new StringWriter();
	    e.printStackTrace(new PrintWriter(errors));
	    Logger.LogOut( errors.toString() );
	}
	 
	/**
	 * Only logs; it does no SDK work.
	 */
	public void onCreateMainMenuActivity()
	{
		Logger.LogOut("PlayHavenAndroid onCreateMainMenuActivity");
	}
	
	public void ContentRequest( String PlayHaven_Location )
	{
		Logger.LogOut("PlayHavenAndroid ContentRequest");
		//open full screen view
		MainActivity.PlayHaven_AreAdsEnable();		
		// PlayHaven_Location is passed as the placement; the result comes back through the main
		// activity's onActivityResult with CONTENT_REQUEST_CODE.
		Intent contentIntent = FullScreen.createIntent(MainActivity.getApplicationContext(), PlayHaven_Location);
		// The launch only starts here; the outcome arrives later through the activity's result
		// callback, which must reach OnActivityResult.
		MainActivity.startActivityForResult(contentIntent,CONTENT_REQUEST_CODE);
	}
	
	public void OnActivityResult(int requestCode, int resultCode, Intent data) 
	{
		Logger.LogOut("PlayHavenAndroid onActivityResult req:" + requestCode + " res:" + resultCode);	
		// Results with any other request code are logged and then ignored.
		if (requestCode == CONTENT_REQUEST_CODE)
        {
			if (resultCode == Activity.RESULT_OK)
			{
		    	Logger.LogOut("resultCode 0" );
				// A RESULT_OK from the content screen is passed to the activity as code 0.
				MainActivity.PlayHaven_didFailToLoadContent(0);
			} 
			else if (resultCode == Activity.RESULT_CANCELED)
			{
		    	Logger.LogOut("resultCode 3" );
				// A RESULT_CANCELED, which Android also reports when the screen is closed without
				// setting a result, is passed as code 3.
				MainActivity.PlayHaven_didFailToLoadContent(3);
			}
			else
			{
		    	// Any other result code only logs; the main activity gets no callback.
		    	Logger.LogOut("resultCode default" );				
			}
        }
	}
}
