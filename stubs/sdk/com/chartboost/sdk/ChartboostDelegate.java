/*
 * Stand-in for the Chartboost SDK's delegate (com.chartboost.sdk.ChartboostDelegate): every method the
 * game's delegate defines, doing nothing unless the game overrides it.
 */
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

public abstract class ChartboostDelegate
{
	public boolean shouldDisplayInterstitial(String location) { return true; }
	public boolean shouldRequestInterstitial(String location) { return true; }
	public boolean shouldRequestInterstitialsInFirstSession() { return true; }
	public void didCacheInterstitial(String location) {}
	public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}
	public void didShowInterstitial(String location) {}
	public void didDismissInterstitial(String location) {}
	public void didCloseInterstitial(String location) {}
	public void didClickInterstitial(String location) {}
	public void didFailToRecordClick(String uri, CBError.CBClickError error) {}
	public boolean shouldDisplayLoadingViewForMoreApps() { return true; }
	public boolean shouldRequestMoreApps() { return true; }
	public boolean shouldDisplayMoreApps() { return true; }
	public void didCacheMoreApps() {}
	public void didFailToLoadMoreApps(CBError.CBImpressionError error) {}
	public void didShowMoreApps() {}
	public void didDismissMoreApps() {}
	public void didCloseMoreApps() {}
	public void didClickMoreApps() {}
}
