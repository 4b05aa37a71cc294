/*
 * Stand-in for the PlayHaven SDK's setup (com.playhaven.android.PlayHaven): keeps the token and secret
 * that requests need.
 */
package com.playhaven.android;

import android.content.Context;

public class PlayHaven
{
	private static String token;

	/**
	 * The appSecret is dropped in this stub, unlike the SDK, which keeps it too.
	 */
	public static void configure(Context context, String appToken, String appSecret)
	{
		token = appToken;
	}

	public static boolean isConfigured()
	{
		return token != null;
	}
}
