/*
 * Stand-in for PlayHaven's full-screen content activity (com.playhaven.android.view.FullScreen): the
 * intent for one placement. The game starts it for a result; the result (OK when the content was
 * shown and closed, cancelled otherwise) comes back as an activity result.
 */
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Empty in this stub, unlike the SDK's activity, which loads and shows the placement's content.
 */
public class FullScreen extends Activity
{
	public static Intent createIntent(Context context, String placementTag)
	{
		return new Intent(context, FullScreen.class).putExtra("placementTag", placementTag);
	}
}
