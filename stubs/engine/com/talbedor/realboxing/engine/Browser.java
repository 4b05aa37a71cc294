/*
 * Stands in for the device's web browser, for runs and tests: it opens the page the app last sent
 * to the browser and, when the page redirects to a link that an activity of the app handles (an
 * OAuth callback), launches that activity with the link, as Android does.
 */
package com.talbedor.realboxing.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import java.net.HttpURLConnection;
import java.net.URL;
import org.robolectric.Robolectric;

public class Browser {

	/** Returns the link the page led back to and that was opened, or null. */
	public static String open(Activity app) throws Exception {
		Intent page = shadowOf(app).getNextStartedActivity();
		if (page == null || !Intent.ACTION_VIEW.equals(page.getAction()) || page.getData() == null) {
			return null;
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(page.getDataString()).openConnection();
		connection.setInstanceFollowRedirects(false);
		// Reads a single redirect only; a browser would also follow a chain of redirects.
		String location = connection.getResponseCode() / 100 == 3 ? connection.getHeaderField("Location") : null;
		if (location == null) {
			return null;
		}
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(location)).addCategory(Intent.CATEGORY_BROWSABLE);
		ResolveInfo target = app.getPackageManager().resolveActivity(link, 0);
		if (target == null) {
			return null;
		}
		Robolectric.buildActivity(Class.forName(target.activityInfo.name).asSubclass(Activity.class), link).setup();
		return location;
	}
}
