/*
 * Declares a broadcast receiver that exposes its canonical class name as TAG and takes no action
 * on received intents.
 */
package com.talbedor.realboxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PlayStoreRefInterceptor   extends BroadcastReceiver {

    public static final String TAG = PlayStoreRefInterceptor.class.getCanonicalName();

     @Override
    public void onReceive(Context context, Intent intent) {
    }
}
