/*
 * Wraps AppEventsLogger to send tutorial, custom and purchase events for the UE3JavaApp. The
 * constructor builds the logger, and onResume and onPause activate and deactivate app event
 * tracking.
 */
package com.talbedor.realboxing;

import android.os.Bundle;

import com.facebook.AppEventsLogger;

public class UE3JavaFB
{
	public UE3JavaFB(UE3JavaApp ActivityPtr, Bundle savedInstanceState)
	{
		mActivity = ActivityPtr;
		Eventslogger = AppEventsLogger.newLogger(mActivity); 
	}
	AppEventsLogger Eventslogger;
	UE3JavaApp mActivity;
 	
	public void SendEventCombine(String parameter,String event_custom_name,String event_custom_second_name)
	{
		Logger.LogOut(" UE3JavaFB SendEventCombine");
		// Only the two listed parameter values produce an event; any other value just logs the
		// entry line.
		if( parameter.compareTo("event_completed_tutorial") == 0 ) 
	    {
			Logger.LogOut(" UE3JavaFB SendEventCombine event_tutorial");
			Eventslogger.logEvent("fb_mobile_tutorial_completion");
	    }
		else if( parameter.compareTo("event_custom") == 0 ) 
	    {
		   Logger.LogOut(" UE3JavaFB SendEventCombine event_custom "+event_custom_name);
		   Eventslogger.logEvent(event_custom_name);
	    }
	}
	
	public void SendEventPurchased( String ProductID, String PriceValue, String CurrencyType)
	{
		Logger.LogOut(" UE3JavaFB SendEventPurchased "+ProductID+" "+PriceValue+" "+CurrencyType);
		
		Bundle params = new Bundle();
		params.putString("fb_currency", CurrencyType);
		params.putString("fb_content_id", ProductID);
		
		// PriceValue is parsed as a double ("4.99" gives 4.99); a non-numeric string makes
		// parseDouble throw NumberFormatException, which is not caught here.
		Eventslogger.logEvent("fb_mobile_purchase",Double.parseDouble(PriceValue),params);
	}
	
	protected void onPause() {
		AppEventsLogger.deactivateApp(mActivity);
	}
	
	public void onResume() {
		AppEventsLogger.activateApp(mActivity);
	}
}
