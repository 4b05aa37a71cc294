/*
 * Static wrapper that forwards analytics calls to FlurryAgent: sessions, plain and timed events,
 * events with string parameters, errors, user data and SDK settings. Most wrappers catch any
 * Exception, and all of those share ExceptionMessageThrown, so only the first failure in the
 * process is logged and later ones pass silently. SetApplicationContext must run before Init,
 * StartSession and EndSession, because they hand that Activity to the SDK. StartSession calls
 * Init, and Init applies logging and crash-capture settings before building the agent.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class Flurry
{

	/**
	 * Activity handed to the SDK by Init, StartSession and EndSession; it stays null until
	 * SetApplicationContext is called.
	 */
	static Activity ApplicationContext;
	static Class<?> FlurryAgentClass;
	/**
	 * Set only after Init has configured and started the agent without an exception, so a failed
	 * Init leaves it false and a later call tries again.
	 */
	static boolean FlurryInitialized = false;
	/**
	 * One flag for every catch block: once any wrapper has logged an exception, later exceptions
	 * from all wrappers are swallowed without a log line.
	 */
	static boolean ExceptionMessageThrown = false;
	/**
	 * Only Activate sets this and only IsActive reads it; none of the SDK wrappers here checks it
	 * before calling Flurry.
	 */
	static boolean FlurryActive = false;
	

	public static void Activate()
	{
		FlurryActive = true;
	}

	public static void EndSession()
	{
		try
		{
			FlurryAgent.onEndSession(ApplicationContext);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in EndSession");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void EndStringEvent(String eventString)
	{
		// run Java method
		try{
		    // Ends a timed event started through LogStringEvent or LogStringEventParamArray with
		    // Timed set and the same event string.
		    FlurryAgent.endTimedEvent(eventString);

		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in EndStringEvent");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static String GetAgentVersion()
	{
		int theVersion = 0;

		try{
		    // On failure the method returns the empty string; otherwise a version of 123 comes
		    // back as "123".
		    theVersion = FlurryAgent.getAgentVersion();
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry on GetAgentVersion");
				ExceptionMessageThrown = true;
			}
			return "";
		}

		return Integer.valueOf(theVersion).toString();
	}

	public static void Init(String apiKey)
	{
		// Repeated calls, including the one StartSession makes every time, do nothing once the
		// agent has started.
		if(!FlurryInitialized)
		{
			try
			{
				// the key itself is not written to the log
				Logger.LogOut("FLURRY " + "ApiKey received");

				// The sentinel key skips setup and leaves FlurryInitialized false. A null apiKey
				// throws here inside the try, so it ends in the catch block.
				if(!apiKey.equals("ERROR FLURRY NOT AVAILABLE"))
				{
				    Logger.LogOut("FLURRY " + "Starting!");
				    // These SDK settings go through the wrappers below before the agent is built,
				    // so a failure in any of them is caught there and setup continues.
				    SetLogEvents(true);
				    SetLogLevel(Log.ASSERT);
					SetCaptureUncaughtExceptions(true);
					SetLogEnabled(true);

				    FlurryAgent.Builder builder = new FlurryAgent.Builder();
					builder.withLogEnabled(false);
				    builder.build(ApplicationContext, apiKey);

				    FlurryAgent.init(ApplicationContext, apiKey);
	
				    FlurryInitialized = true;
				}
				else
				{
					Logger.LogOut("FLURRY " + "Not available!");
				}
			}
			catch(Exception e)
			{
				if(!ExceptionMessageThrown)
				{
					Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry on Init: " + e.getMessage());
					ExceptionMessageThrown = true;
				}
			}

		}


	}

	public static boolean IsActive()
	{
		return FlurryActive;
	}

	public static boolean IsFlurryInitialized()
	{
		return FlurryInitialized;
	}

	public static void LogErrorMessage(String errorId, String message)
	{
		// run Java method
		try{
		    FlurryAgent.onError(errorId, message, "");
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in LogErrorMessage");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Sends one event with nine fixed device and build attributes, each turned into a string, plus
	 * the caller's engine version. No try block surrounds this method, so an exception from
	 * ApplicationInformation or FlurryAgent reaches the caller and ExceptionMessageThrown is not
	 * touched.
	 */
	public static void LogEventEngineData(String eventString, int engineVersion, boolean Timed)
	{
		String keyArray[] = new String[9];
		String valArray[] = new String[9];

		keyArray [0] = "DevBit";
		valArray [0] =  Integer.toString(ApplicationInformation.CheckHeader());

		keyArray [1] = "DeviceModel";
		valArray [1] =  ApplicationInformation.GetModel();

		keyArray [2] = "DeviceType";
		valArray [2] =  ApplicationInformation.GetDeviceType();

		keyArray [3] = "NumCrashes";
		valArray [3] =  Long.toString(ApplicationInformation.GetNumCrashes());

		keyArray [4] = "NumMemoryWarnings";
		valArray [4] =  Long.toString(ApplicationInformation.GetNumMemoryWarnings());


		keyArray [5] = "PackageHash";
		valArray [5] =  ApplicationInformation.ScanForDLC();

		keyArray [6] = "EngineVersion";
		valArray [6] =  Integer.toString(engineVersion);

		keyArray [7] = "AppVersion";
		valArray [7] =  ApplicationInformation.GetAppVersion();
		
		keyArray[8] = "OSVersion";
		valArray[8] = ApplicationInformation.GetOSVersion();

		// Send to Flurry
		Logger.LogOut("FLURRY "  + "LogEventEngineData:");
		// Each pair is written to the log as "Key: value", for example "EngineVersion: 12345",
		// before the event is sent.
		for(int inc = 0; inc < keyArray.length; ++inc)
		{
			Logger.LogOut(keyArray[inc] + ": " + valArray[inc]);
		}

		// Keys and values are paired by index, so the two arrays must keep the same order.
		Map<String,String> summary = new HashMap<String,String>();
		for(int inc = 0; inc < keyArray.length; ++inc)
		{
			summary.put(keyArray[inc], valArray[inc]);
		}

		FlurryAgent.logEvent(eventString, summary, Timed);




	}

	public static void LogStringEvent(String eventString, boolean Timed)
	{
		// run Java method
		try{
		    FlurryAgent.logEvent(eventString, Timed);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in LogStringEvent");
				ExceptionMessageThrown = true;
			}
		}
	}

	/**
	 * Pairs keys with values by index. keyArray drives the loop, so extra values are ignored, and
	 * a shorter valArray throws ArrayIndexOutOfBoundsException before the try, which reaches the
	 * caller. A repeated key keeps its last value: keys {a, a} with values {1, 2} send a=2.
	 */
	public static void LogStringEventParamArray(String eventString, String keyArray[], String valArray[], boolean Timed)
	{
		Map<String,String> summary = new HashMap<String,String>();
		for(int inc = 0; inc < keyArray.length; ++inc)
		{
			summary.put(keyArray[inc], valArray[inc]);
		}

		// run Java method
		try{
		    FlurryAgent.logEvent(eventString, summary, Timed);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in LogStringEventParamArray");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetApplicationContext(Activity theContext)
	{
		// Must run before Init, StartSession or EndSession, or those pass a null Activity to the
		// SDK.
		ApplicationContext = theContext;
	}

	public static void SetCaptureUncaughtExceptions(boolean isEnabled)
	{
		// run Java method
		try{
		    FlurryAgent.setCaptureUncaughtExceptions(isEnabled);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in SetCaptureUncaughtExceptions");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetContinueSessionMillis(long milliseconds)
	{
		// run Java method
		try{
		    FlurryAgent.setContinueSessionMillis(milliseconds);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in SetContinueSessionMillis");
				ExceptionMessageThrown = true;
			}
		}

	}

	public static void SetLogEnabled(boolean isEnabled)
	{
		// run Java method
		try{
		    FlurryAgent.setLogEnabled(isEnabled);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in SetLogEnabled");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetLogEvents(boolean isEnabled)
	{
		// run Java method
		try{
		    FlurryAgent.setLogEvents(isEnabled);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in SetLogEvents");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetLogLevel(int logLevel)
	{
		// run Java method
		try{
		    FlurryAgent.setLogLevel(logLevel);

		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in SetLogLevel");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetReportLocation(boolean enableLocation)
	{
		// run Java method
		try{
		    FlurryAgent.setReportLocation(enableLocation);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry on SetReportLocation");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetUserInfo(String userId, int age, String gender)
	{
		// run Java method
		try{
		    FlurryAgent.setUserId(userId);
		    FlurryAgent.setAge(age);

		    // Only the first byte of the encoded string is sent, so "male" sends the byte for 'm'.
		    // An empty string throws here, after setUserId and setAge have already run.
		    byte charGender = gender.getBytes()[0];
		    FlurryAgent.setGender(charGender);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in SetUserInfo");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void SetVersionName(String versionName)
	{
		// run Java method
		try{
		    FlurryAgent.setVersionName(versionName);
		}
		catch(Exception e)
		{
			if(!ExceptionMessageThrown)
			{
				Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry on SetVersionName");
				ExceptionMessageThrown = true;
			}
		}
	}

	public static void StartSession(String apiKey)
	{
	    // This check is outside any try, so a null apiKey throws to the caller. The sentinel key
	    // skips both Init and the session start.
	    if(!apiKey.equals("ERROR FLURRY NOT AVAILABLE"))
	    {
	        // init first if not done yet
			Flurry.Init(apiKey);

			// run Java method
			try{
				// Runs even when Init failed or had already run, as long as the key is not the
				// sentinel.
				FlurryAgent.onStartSession(ApplicationContext, apiKey);

			}
			catch(Exception e)
			{
				if(!ExceptionMessageThrown)
				{
					Logger.LogOut("EXCEPTION thrown in UE3JavaFlurry in StartSession");
					ExceptionMessageThrown = true;
				}
			}
	    }
	}
}
