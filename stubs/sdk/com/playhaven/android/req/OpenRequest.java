/*
 * Stand-in for PlayHaven's session-open request (com.playhaven.android.req.OpenRequest): it needs the SDK
 * configured first.
 */
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHaven;

public class OpenRequest
{
	/**
	 * This stub only checks configuration and sends nothing, unlike the SDK's send, which makes a
	 * network request.
	 */
	public void send(Context context)
	{
		if (!PlayHaven.isConfigured())
		{
			throw new IllegalStateException("PlayHaven is not configured");
		}
	}
}
