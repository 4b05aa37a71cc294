/*
 * Stand-in for com.google.android.gms.gcm.GoogleCloudMessaging (Google Play services, GCM): tells the
 * type of a message that a push RECEIVE broadcast brings, from the broadcast's "message_type" extra.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

public class GoogleCloudMessaging
{
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";
	public static final String MESSAGE_TYPE_DELETED = "deleted_messages";
	public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";

	public static GoogleCloudMessaging getInstance(Context context)
	{
		// A new object on every call, where the library hands back one shared instance.
		return new GoogleCloudMessaging();
	}

	/** The type of a push RECEIVE intent (a plain message when it names none); null for any other intent. */
	public String getMessageType(Intent intent)
	{
		if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()))
		{
			return null;
		}
		String type = intent.getStringExtra("message_type");
		return type != null ? type : MESSAGE_TYPE_MESSAGE;
	}
}
