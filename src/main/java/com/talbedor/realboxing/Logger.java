/*
 * Static debug logger under the tag "UE3". LogOut and ReportException write to Log.d while their
 * flags allow, and SuppressLogs turns both off; nothing here sets them back.
 */
package com.talbedor.realboxing;

import android.util.Log;

public class Logger
{
	private static boolean bAllowLogging = true;
	private static boolean bAllowExceptionLogging = true;
	private static final String TextTag = "UE3";

	public static void LogOut (String Text)
	{
		if (bAllowLogging)
		{
			Log.d(TextTag,Text);
		}
	}

	public static void ReportException (String Text, Exception ex)
	{
		if (bAllowExceptionLogging)
		{
			// A null exception message is concatenated as the text "null".
			Log.d(TextTag,"EXCEPTION: "+Text+" : "+ex.getMessage());
		}
	}

	public static boolean ShouldAllowExceptionLogging ()
	{
		return bAllowExceptionLogging;
	}

	public static boolean ShouldAllowLogging ()
	{
		return bAllowLogging;
	}

	public static void SuppressLogs()
	{
		bAllowLogging = bAllowExceptionLogging = false;
	}
}
