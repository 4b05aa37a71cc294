/*
 * Gathers device and build facts for an engine data event: model, screen class, debuggable flag, a
 * hash of the installed package, version strings and two counters. Memory warnings live only in a
 * static that the activity raises. Crashes are stored in private preferences by a default
 * uncaught-exception handler that CountCrashes installs, and CountCrashes also copies the stored
 * total into NumCrashes.
 */
package com.talbedor.realboxing;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.Build;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * What the device and the app report, for Flurry.LogEventEngineData. It reads the app through the
 * activity that Flurry.SetApplicationContext set. The app counts memory warnings in
 * NumMemoryWarnings, and CountCrashes counts crashes in NumCrashes.
 */
class ApplicationInformation
{
	/**
	 * Holds the stored total as it was at the last CountCrashes call. A crash counted later shows
	 * here only after CountCrashes runs again, for example when a new activity is made.
	 */
	static long NumCrashes = 0;
	/**
	 * Not stored anywhere, so it starts from 0 in each process.
	 */
	static long NumMemoryWarnings = 0;

	/** 1 for a debuggable (developer) build, else 0. */
	public static int CheckHeader()
	{
		return (Flurry.ApplicationContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ? 1 : 0;
	}

	public static String GetModel()
	{
		return Build.MODEL;
	}

	/** "Tablet" from a large screen up, else "Phone". */
	public static String GetDeviceType()
	{
		int size = Flurry.ApplicationContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		// Masked size values: small 1 and normal 2 give Phone, large 3 and xlarge 4 give Tablet,
		// and undefined 0 also gives Phone.
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE ? "Tablet" : "Phone";
	}

	/**
	 * Loads the crashes counted so far into NumCrashes. From now on an exception that no code
	 * catches, on any thread, is counted in the app's preferences, then handed to the handler that
	 * was there before.
	 */
	public static void CountCrashes(Context context)
	{
		SharedPreferences counts = context.getSharedPreferences("ApplicationInformation", Context.MODE_PRIVATE);
		NumCrashes = counts.getLong("NumCrashes", 0);
		Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		// Unwrapping an earlier counter keeps only one CrashCounter in the chain. Without it, each
		// recreation would add another counter, and one crash would be counted several times.
		if (previous instanceof CrashCounter)
		{
			// The activity was made again: count in its preferences, hand on as before.
			previous = ((CrashCounter) previous).previous;
		}
		Thread.setDefaultUncaughtExceptionHandler(new CrashCounter(counts, previous));
	}

	private static class CrashCounter implements Thread.UncaughtExceptionHandler
	{
		final SharedPreferences counts;
		final Thread.UncaughtExceptionHandler previous;

		CrashCounter(SharedPreferences counts, Thread.UncaughtExceptionHandler previous)
		{
			this.counts = counts;
			this.previous = previous;
		}

		@Override
		public void uncaughtException(Thread thread, Throwable e)
		{
			// commit writes synchronously, so the count is on disk before the previous handler
			// runs, which may end the process.
			counts.edit().putLong("NumCrashes", counts.getLong("NumCrashes", 0) + 1).commit();
			if (previous != null)
			{
				previous.uncaughtException(thread, e);
			}
		}
	}

	public static long GetNumCrashes()
	{
		return NumCrashes;
	}

	public static long GetNumMemoryWarnings()
	{
		return NumMemoryWarnings;
	}

	/** MD5 of the installed package file in hex, or "" when it cannot be read. */
	public static String ScanForDLC()
	{
		try (InputStream in = new FileInputStream(Flurry.ApplicationContext.getPackageCodePath()))
		{
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
			{
				md5.update(buffer, 0, n);
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest())
			{
				// Each digest byte becomes two lowercase hex digits, for example (byte) -1 gives
				// ff, so the 16-byte MD5 yields 32 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String GetAppVersion()
	{
		try
		{
			return Flurry.ApplicationContext.getPackageManager().getPackageInfo(Flurry.ApplicationContext.getPackageName(), 0).versionName;
		}
		catch (Exception e)
		{
			return "";
		}
	}

	public static String GetOSVersion()
	{
		return Build.VERSION.RELEASE;
	}
}
