/*
 * Stand-in for the Fyber SDK's requests (com.fyber.requesters): a request answers later on the
 * main looper, through the callback the code gave. With ads available the answer is the intent of
 * the ad screen (action SHOW_ACTION, extras "format" and "appId"), for the code to start.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public abstract class Requester {
	public static final String SHOW_ACTION = "com.fyber.ads.SHOW";

	private final RequestCallback callback;
	private final AdFormat format;

	Requester(RequestCallback callback, AdFormat format) {
		this.callback = callback;
		this.format = format;
	}

	public void request(Context context) {
		final String appId = Fyber.startedAppId();
		final boolean available = Fyber.adsAvailable();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (appId == null) {
					callback.onRequestError(new RequestError("Fyber was not started"));
				} else if (available) {
					callback.onAdAvailable(new Intent(SHOW_ACTION).putExtra("format", format.name()).putExtra("appId", appId));
				} else {
					callback.onAdNotAvailable(format);
				}
			}
		});
	}
}
