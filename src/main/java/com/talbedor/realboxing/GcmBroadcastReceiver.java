/*
 * Forwards push broadcasts to GcmIntentService while holding a wake lock.
 */
package com.talbedor.realboxing;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives the push {@code RECEIVE} broadcast and hands the intent on to {@code GcmIntentService},
 * keeping the device awake until the service calls {@code completeWakefulIntent()}.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setClass retargets the received intent itself, so its extras reach the service
		// unchanged.
		startWakefulService(context, intent.setClass(context, GcmIntentService.class));
	}
}
