/* Stand-in for the ironSource SDK's com.ironsource.mediationsdk.integration.IntegrationHelper. */
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
	/** Logs the app being checked; the stand-in has no adapters or SDK activities to check. */
	public static void validateIntegration(Activity activity) {
		Log.i("IntegrationHelper", "Verifying integration of " + activity.getPackageName());
	}
}
