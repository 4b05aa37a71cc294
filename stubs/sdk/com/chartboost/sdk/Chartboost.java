/*
 * Stand-in for the Chartboost SDK (com.chartboost.sdk.Chartboost): the static calls the game makes.
 * Answers reach the delegate later on the main looper. An ad is cached when asked and shown when cached;
 * showing an uncached one fails with NO_AD_FOUND. The user's actions on a shown ad are the static calls
 * close() and click() (reachable from a run as "com.chartboost.sdk.Chartboost close").
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost
{
	/** The location name under which the More Apps page is cached and shown. */
	private static final String MORE_APPS = "\0moreApps";

	private static ChartboostDelegate delegate;
	private static Handler handler;
	private static final Set<String> cached = new HashSet<String>();
	/** The location of the impression on screen (MORE_APPS for the More Apps page), or null. */
	private static String shown;

	/**
	 * The app id and signature are ignored and no network request is made; every later answer
	 * comes only from the local cache set.
	 */
	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		handler = new Handler(Looper.getMainLooper());
		cached.clear();
		shown = null;
	}

	public static void setDelegate(ChartboostDelegate chartboostDelegate)
	{
		delegate = chartboostDelegate;
	}

	/**
	 * The lifecycle hooks onCreate, onStart and onStop do nothing in this stub.
	 */
	public static void onCreate(Activity activity) {}

	public static void onStart(Activity activity) {}

	public static void onStop(Activity activity) {}

	/** The host is gone: answers not yet delivered are dropped. */
	public static void onDestroy(Activity activity)
	{
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}
		handler = null;
		shown = null;
	}

	/** Back closes the impression on screen, if any, and reports whether it did. */
	public static boolean onBackPressed()
	{
		if (shown == null)
		{
			return false;
		}
		close();
		return true;
	}

	public static void cacheInterstitial(final String location)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (delegate.shouldRequestInterstitial(location))
				{
					cached.add(location);
					delegate.didCacheInterstitial(location);
				}
			}
		});
	}

	public static void cacheMoreApps(String location)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (delegate.shouldRequestMoreApps())
				{
					cached.add(MORE_APPS);
					delegate.didCacheMoreApps();
				}
			}
		});
	}

	public static void clearCache()
	{
		cached.clear();
	}

	public static void showInterstitial(final String location)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (!cached.contains(location))
				{
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
				}
				else if (shown != null)
				{
					delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
				}
				else if (delegate.shouldDisplayInterstitial(location))
				{
					cached.remove(location);
					shown = location;
					delegate.didShowInterstitial(location);
				}
			}
		});
	}

	public static void showMoreApps(String location)
	{
		post(new Runnable()
		{
			public void run()
			{
				if (!cached.contains(MORE_APPS))
				{
					delegate.didFailToLoadMoreApps(CBError.CBImpressionError.NO_AD_FOUND);
				}
				else if (shown != null)
				{
					delegate.didFailToLoadMoreApps(CBError.CBImpressionError.IMPRESSION_ALREADY_VISIBLE);
				}
				else if (delegate.shouldDisplayMoreApps())
				{
					cached.remove(MORE_APPS);
					shown = MORE_APPS;
					delegate.didShowMoreApps();
				}
			}
		});
	}

	/** The user closes the impression on screen. */
	public static void close()
	{
		final String location = shown;
		shown = null;
		post(new Runnable()
		{
			public void run()
			{
				if (MORE_APPS.equals(location))
				{
					delegate.didCloseMoreApps();
					delegate.didDismissMoreApps();
				}
				else if (location != null)
				{
					delegate.didCloseInterstitial(location);
					delegate.didDismissInterstitial(location);
				}
			}
		});
	}

	/** The user clicks the impression on screen, which leaves it. */
	public static void click()
	{
		final String location = shown;
		shown = null;
		post(new Runnable()
		{
			public void run()
			{
				if (MORE_APPS.equals(location))
				{
					delegate.didClickMoreApps();
					delegate.didDismissMoreApps();
				}
				else if (location != null)
				{
					delegate.didClickInterstitial(location);
					delegate.didDismissInterstitial(location);
				}
			}
		});
	}

	private static void post(Runnable answer)
	{
		if (handler != null && delegate != null)
		{
			handler.post(answer);
		}
	}
}
