package com.talbedor.realboxing;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Forwards activity lifecycle events and ad requests to Chartboost. Every SDK callback is logged
 * and handed on to MainActivity through the delegate below.
 */
class ChartboostAndroid
{
	private UE3JavaApp MainActivity;
	private Chartboost ChartboostImpl;
    
	public ChartboostAndroid()
	{
		// ChartboostImpl is never assigned anything but null, so every call made through it
		// depends on the called methods being static. A call to an instance method here would
		// throw NullPointerException.
		ChartboostImpl = null;
	}
	
	public void onCreate(UE3JavaApp AppActivity)
	{
		MainActivity = AppActivity;
		String ChartboostAppId = "YOUR_CHARTBOOST_APP_ID";
    	String ChartboostAppSig = "YOUR_CHARTBOOST_APP_SIGNATURE";
    	String ChartboostAppId_2 = "YOUR_SECOND_CHARTBOOST_APP_ID";
    	String ChartboostAppSig_2 = "YOUR_SECOND_CHARTBOOST_APP_SIGNATURE";
    	String ChartboostFinAppId = ChartboostAppId;
    	String ChartboostFinAppSig = ChartboostAppSig;
    	// The second id and signature pair replaces the first only when the game asks for it.
    	// Otherwise the first pair is used.
    	if(AppActivity.JavaCallback_IsAdsUseSecondId())
    	{
    		ChartboostFinAppId = ChartboostAppId_2;
    		ChartboostFinAppSig = ChartboostAppSig_2;
    	}
		
		//Initialize the Chartboost Library (static calls)
		ChartboostImpl.startWithAppId(AppActivity, ChartboostFinAppId, ChartboostFinAppSig);
		// The delegate is registered before the SDK's onCreate so that the callbacks that follow
		// reach the game.
		ChartboostImpl.setDelegate(chartboostDelegate);
		ChartboostImpl.onCreate(AppActivity);
	}
	
	/**
	 * onStart and onStop pass the activity through unchanged. They are meant to be called from the
	 * matching activity lifecycle callbacks.
	 */
	public void onStart(UE3JavaApp AppActivity)
	{
		ChartboostImpl.onStart(AppActivity);
	}
	
	public void onStop(UE3JavaApp AppActivity)
	{
		ChartboostImpl.onStop(AppActivity);
	}
	
	/**
	 * MainActivity is cleared before the SDK is told to destroy. After this, a delegate callback
	 * or a queued cache or show Runnable would dereference null, so none should arrive or be
	 * posted.
	 */
	public void onDestroy(UE3JavaApp AppActivity)
	{
		MainActivity = null;
		ChartboostImpl.onDestroy(AppActivity);
	}
	
	/**
	 * The SDK's answer is returned as it is, so the caller decides from it whether to handle the
	 * back press itself.
	 */
	public boolean onBackPressed()
	{
		return ChartboostImpl.onBackPressed();
	}
	
	/**
	 * This and the other cache, show and clear methods post their work to the UI thread. They may
	 * be called from any thread, and they return before the SDK call runs. They need onCreate to
	 * have set MainActivity first.
	 */
	public void cacheInterstitial(final String location)
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.LogOut("ChartboostImpl.cacheInterstitial(location)");
				ChartboostImpl.cacheInterstitial(location);
			}
		});
	}
	
	public void cacheMoreApps(final String location)
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.LogOut("ChartboostImpl.cacheMoreApps");
				ChartboostImpl.cacheMoreApps(location);
			}
		});
	}
	
	public void clearCache()
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.LogOut("ChartboostImpl.clearCache");
				ChartboostImpl.clearCache();
			}
		});
	}
	
	public void showInterstitial(final String location)
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.LogOut("ChartboostImpl.showInterstitial(location)");
				ChartboostImpl.showInterstitial(location);
			}
		});
	}
	
	public void showMoreApps(final String location)
	{
		MainActivity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Logger.LogOut("ChartboostImpl.showMoreApps");
				ChartboostImpl.showMoreApps(location);
			}
		});
	}
	
	/**
	 * Each should* callback returns the game's own answer, so the game decides whether a request
	 * or display goes ahead. Each did* callback only logs and notifies the game.
	 */
	private ChartboostDelegate chartboostDelegate = new ChartboostDelegate()
	{
		/*
		 * Asks the game whether an interstitial should be displayed now.
		 */
		@Override
		public boolean shouldDisplayInterstitial(String location)
		{
			Logger.LogOut("shouldDisplayInterstitial");
			return MainActivity.Chartboost_shouldDisplayInterstitial(location);
		}
	
		/*
		 * Asks the game whether an interstitial should be requested.
		 */
		@Override
		public boolean shouldRequestInterstitial(String location)
		{
			Logger.LogOut("shouldRequestInterstitial");
			return MainActivity.Chartboost_shouldRequestInterstitial(location);
		}
		
		/*
		 * This is called when an interstitial has been cached.
		 */
		@Override
		public void didCacheInterstitial(String location)
		{
			Logger.LogOut("didCacheInterstitial");
			MainActivity.Chartboost_didCacheInterstitial(location);
		}
		
		/*
		 * This is called when an interstitial has failed to load; the error is
		 * passed on to the game as a numeric code.
		 */
		@Override
		public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
		{
			// Impression errors map to the fixed codes 0 to 10 in this listed order; for example,
			// NO_AD_FOUND becomes 6. The game must read the same numbers. An enum value not listed
			// here falls to default, and the game gets no failure callback at all.
			switch(error) { 
			    case INTERNAL: 
			    	Logger.LogOut("didFailToLoadInterstitial INTERNAL");
					MainActivity.Chartboost_didFailToLoadInterstitial(location, 0);
			        break; 
			    case INTERNET_UNAVAILABLE: 
			    	Logger.LogOut("didFailToLoadInterstitial INTERNET_UNAVAILABLE");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 1);
			        break;
			    case TOO_MANY_CONNECTIONS: 
			    	Logger.LogOut("didFailToLoadInterstitial TOO_MANY_CONNECTIONS");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 2);
			        break;
			    case WRONG_ORIENTATION: 
			    	Logger.LogOut("didFailToLoadInterstitial WRONG_ORIENTATION");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 3);
			        break;
			    case FIRST_SESSION_INTERSTITIALS_DISABLED: 
			    	Logger.LogOut("didFailToLoadInterstitial FIRST_SESSION_INTERSTITIALS_DISABLED");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 4);
			        break;
			    case NETWORK_FAILURE: 
			    	Logger.LogOut("didFailToLoadInterstitial NETWORK_FAILURE");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 5);
			        break; 
			    case NO_AD_FOUND: 
			    	Logger.LogOut("didFailToLoadInterstitial NO_AD_FOUND");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 6);
			        break; 
			    case SESSION_NOT_STARTED: 
			    	Logger.LogOut("didFailToLoadInterstitial SESSION_NOT_STARTED");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 7);
			        break; 
			    case IMPRESSION_ALREADY_VISIBLE: 
			    	Logger.LogOut("didFailToLoadInterstitial IMPRESSION_ALREADY_VISIBLE");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 8);
			        break; 
			    case NO_HOST_ACTIVITY: 
			    	Logger.LogOut("didFailToLoadInterstitial NO_HOST_ACTIVITY");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 9);
			        break; 
			    case USER_CANCELLATION: 
			    	Logger.LogOut("didFailToLoadInterstitial USER_CANCELLATION");
			    	MainActivity.Chartboost_didFailToLoadInterstitial(location, 10);
			        break;
			    default:
			        break; 
			}
		}
		
		/*
		 * This is called when the user dismisses the interstitial screen.
		 */
		@Override
		public void didDismissInterstitial(String location)
		{
			Logger.LogOut("didDismissInterstitial");
			MainActivity.Chartboost_didDismissInterstitial(location);
		}
		
		/*
		 * This is called when the interstitial screen is closed.
		 */
		@Override
		public void didCloseInterstitial(String location)
		{
			Logger.LogOut("didCloseInterstitial");
			MainActivity.Chartboost_didCloseInterstitial(location);
		}
		
		/*
		 * This is called when the user clicks on the interstitial.
		 */
		@Override
		public void didClickInterstitial(String location)
		{
			Logger.LogOut("didClickInterstitial");
			MainActivity.Chartboost_didClickInterstitial(location);
		}
		
		/*
		 * This is called when an interstitial has been shown.
		 */
		public void didShowInterstitial(String location)
		{
			Logger.LogOut("didShowInterstitial");
			MainActivity.Chartboost_didShowInterstitial(location);
		}
	
		/*
		 * This is called when a click could not be recorded; the error is
		 * passed on to the game as a numeric code.
		 */
		@Override
		public void didFailToRecordClick(String uri, CBError.CBClickError error) {
			// Click errors use their own code range, 0 to 4, separate from the impression codes.
			// For example, AGE_GATE_FAILURE becomes 2. Unlisted values are dropped without
			// notifying the game.
			switch(error) {  
			    case URI_INVALID:  
			    	Logger.LogOut("didFailToRecordClick URI_INVALID");
					MainActivity.Chartboost_didFailToRecordClick(uri, 0);
					break;
			    case URI_UNRECOGNIZED:  
			    	Logger.LogOut("didFailToRecordClick URI_UNRECOGNIZED");
					MainActivity.Chartboost_didFailToRecordClick(uri, 1);
					break; 
			    case AGE_GATE_FAILURE:  
			    	Logger.LogOut("didFailToRecordClick AGE_GATE_FAILURE");
					MainActivity.Chartboost_didFailToRecordClick(uri, 2);
					break; 
			    case NO_HOST_ACTIVITY:  
			    	Logger.LogOut("didFailToRecordClick NO_HOST_ACTIVITY");
					MainActivity.Chartboost_didFailToRecordClick(uri, 3);
					break; 
			    case INTERNAL:  
			    	Logger.LogOut("didFailToRecordClick INTERNAL");
					MainActivity.Chartboost_didFailToRecordClick(uri, 4);
					break; 
			    default:  
			    	break;  
			}
		}
		
		/*
		 * Asks the game whether a loading view should be shown for the More Apps page.
		 */
		public boolean shouldDisplayLoadingViewForMoreApps()
		{
			Logger.LogOut("shouldDisplayLoadingViewForMoreApps");
			return MainActivity.Chartboost_shouldDisplayLoadingViewForMoreApps();
		}
	
		/*
		 * Asks the game whether a More Apps page should be requested.
		 */
		public boolean shouldRequestMoreApps()
		{
			Logger.LogOut("shouldRequestMoreApps");
			return MainActivity.Chartboost_shouldRequestMoreApps();
		}
	
		/*
		 * Asks the game whether the More Apps page should be displayed now.
		 */
		public boolean shouldDisplayMoreApps()
		{
			Logger.LogOut("shouldDisplayMoreApps");
			return MainActivity.Chartboost_shouldDisplayMoreApps();
		}
		
		/*
		 * This is called when a More Apps page has failed to load; the error is
		 * passed on to the game as a numeric code.
		 */
		public void didFailToLoadMoreApps(CBError.CBImpressionError error)
		{
			// These codes are the same numbers as in didFailToLoadInterstitial, so the game can
			// decode both with one table. The two switches must be kept in step.
			switch(error) { 
			    case INTERNAL: 
			    	Logger.LogOut("didFailToLoadMoreApps INTERNAL");
					MainActivity.Chartboost_didFailToLoadMoreApps(0);
			        break; 
			    case INTERNET_UNAVAILABLE: 
			    	Logger.LogOut("didFailToLoadMoreApps INTERNET_UNAVAILABLE");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(1);
			        break;
			    case TOO_MANY_CONNECTIONS: 
			    	Logger.LogOut("didFailToLoadMoreApps TOO_MANY_CONNECTIONS");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(2);
			        break;
			    case WRONG_ORIENTATION: 
			    	Logger.LogOut("didFailToLoadMoreApps WRONG_ORIENTATION");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(3);
			        break;
			    case FIRST_SESSION_INTERSTITIALS_DISABLED: 
			    	Logger.LogOut("didFailToLoadMoreApps FIRST_SESSION_INTERSTITIALS_DISABLED");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(4);
			        break;
			    case NETWORK_FAILURE: 
			    	Logger.LogOut("didFailToLoadMoreApps NETWORK_FAILURE");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(5);
			        break; 
			    case NO_AD_FOUND: 
			    	Logger.LogOut("didFailToLoadMoreApps NO_AD_FOUND");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(6);
			        break; 
			    case SESSION_NOT_STARTED: 
			    	Logger.LogOut("didFailToLoadMoreApps SESSION_NOT_STARTED");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(7);
			        break; 
			    case IMPRESSION_ALREADY_VISIBLE: 
			    	Logger.LogOut("didFailToLoadMoreApps IMPRESSION_ALREADY_VISIBLE");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(8);
			        break; 
			    case NO_HOST_ACTIVITY: 
			    	Logger.LogOut("didFailToLoadMoreApps NO_HOST_ACTIVITY");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(9);
			        break; 
			    case USER_CANCELLATION: 
			    	Logger.LogOut("didFailToLoadMoreApps USER_CANCELLATION");
			    	MainActivity.Chartboost_didFailToLoadMoreApps(10);
			        break; 
			    default:
			        break; 
			}
		}
		
		/*
		 * This is called when a More Apps page has been cached.
		 */
		public void didCacheMoreApps()
		{
			Logger.LogOut("didCacheMoreApps");
			MainActivity.Chartboost_didCacheMoreApps();
		}
		
		/*
		 * This is called when the More Apps page has been dismissed
		 */
		public void didDismissMoreApps()
		{
			Logger.LogOut("didDismissMoreApps");
			MainActivity.Chartboost_didDismissMoreApps();
		}

		/*
		 * This is called when the More Apps page has been closed
		 */
		public void didCloseMoreApps()
		{
			Logger.LogOut("didCloseMoreApps");
			MainActivity.Chartboost_didCloseMoreApps();
		}

		/*
		 * This is called when the More Apps page has been clicked
		 */
		public void didClickMoreApps()
		{
			Logger.LogOut("didClickMoreApps");
			MainActivity.Chartboost_didClickMoreApps();
		}

		/*
		 * This is called when a More Apps page has been shown
		 */
		public void didShowMoreApps()
		{
			Logger.LogOut("didShowMoreApps");
			MainActivity.Chartboost_didShowMoreApps();
		}
		
		/*
		 * Asks the game whether interstitials should be requested in the
		 * user's first session.
		 */
		public boolean shouldRequestInterstitialsInFirstSession()
		{
			Logger.LogOut("shouldRequestInterstitialsInFirstSession");
			return MainActivity.Chartboost_shouldRequestInterstitialsInFirstSession();
		}
	};
}
