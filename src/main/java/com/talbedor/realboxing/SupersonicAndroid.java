/*
 * Connects the Supersonic mediation SDK's rewarded video, offerwall and interstitial ads to the
 * UE3JavaApp activity. onCreate stores the activity, and Init gets the SDK instance and picks the
 * app key. Each Init method then registers its listener and starts that ad type with the key and a
 * user id. The three anonymous listeners log the SDK events they handle and pass them on as
 * NativeCallback_ calls on the activity. Init reads MainActivity, so onCreate must run first, and
 * the other methods do nothing until Init has set mMediationAgent or after onDestroy has cleared
 * it.
 */
package com.talbedor.realboxing;

import com.supersonic.adapters.supersonicads.SupersonicConfig;
import com.supersonic.mediationsdk.logger.SupersonicError;
import com.supersonic.mediationsdk.model.Placement;
import com.supersonic.mediationsdk.sdk.InterstitialListener;
import com.supersonic.mediationsdk.sdk.OfferwallListener;
import com.supersonic.mediationsdk.sdk.RewardedVideoListener;
import com.supersonic.mediationsdk.sdk.Supersonic;
import com.supersonic.mediationsdk.sdk.SupersonicFactory;

import java.util.HashMap;
import java.util.Map;

class SupersonicAndroid 
{
    /**
     * Activity that gets every forwarded callback and is passed to the SDK. It is null until
     * onCreate runs.
     */
    UE3JavaApp MainActivity;
    
	/**
	 * Key sent to every SDK init call, copied in Init from appKey or appKey_1.
	 */
	private String appKeyFin;
	/**
	 * Null before Init and after onDestroy. Every method that uses it checks for null first.
	 */
	private Supersonic mMediationAgent;
	
    private String appKey   = "YOUR_SUPERSONIC_APP_KEY";   
    /**
     * Used instead of appKey when the activity's JavaCallback_IsAdsUseSecondId returns true.
     */
    private String appKey_1 = "YOUR_SUPERSONIC_APP_KEY_2";    
	
	/**
	 * Shared by interstitials and rewarded video, and overwritten by whichever of those init
	 * methods runs last.
	 */
	private String userID = "";
	/**
	 * Offerwall user id from the last InitOfferWall that got past its compare. It starts empty, so
	 * the first call with a non-empty id always initialises.
	 */
	private String userIDOfferWall = "";
   
   /**
    * Passes rewarded video events to the activity; show-fail, opened and video-start events are
    * dropped.
    */
   RewardedVideoListener mRewardedVideoListener = new RewardedVideoListener()
   {
       @Override
       public void onRewardedVideoInitSuccess()
       {
    	   Logger.LogOut("SupersonicAndroid onRVInitSuccess");
    	   
    	   // The activity always gets an empty string on success.
    	   MainActivity.NativeCallback_SupersonicOnRVInitSuccess("");
       }

       @Override
       public void onRewardedVideoInitFail(SupersonicError error)
       {
    	   int errorCode     = error.getErrorCode();
    	   String errorStr   = error.getErrorMessage();
    	   
    	   Logger.LogOut("SupersonicAndroid onRVInitFail " + errorStr);
    	   
    	   MainActivity.NativeCallback_SupersonicOnRVInitFail(errorStr);
       }

       @Override
       public void onRewardedVideoShowFail(SupersonicError error)
       {
    	
       }

       @Override
       public void onRewardedVideoAdOpened()
       {
    	   
       }

       @Override
       public void onRewardedVideoAdClosed()
       {
    	   Logger.LogOut("SupersonicAndroid onRVAdClosed");
			
    	   // onVideoEnd below sends this same callback, so the activity can get a closed notice at
    	   // video end and again at close.
    	   MainActivity.NativeCallback_SupersonicOnRVAdClosed();
       }

       @Override
       public void onVideoAvailabilityChanged(boolean available) 
       {
    	   Logger.LogOut("SupersonicAndroid onVideoAvailabilityChanged " + available);
			
    	   // Only a change to unavailable is passed on, as "no more offers"; becoming available is
    	   // just logged.
    	   if( available == false )
    	   {
    		   Logger.LogOut("SupersonicAndroid onRVNoMoreOffers");
    		   MainActivity.NativeCallback_SupersonicOnRVNoMoreOffers();
    	   }
       }

       @Override
       public void onVideoStart() 
       {

       }

       @Override
       public void onVideoEnd() 
       {
    	   Logger.LogOut("SupersonicAndroid onRVAdClosed");
			
    	   MainActivity.NativeCallback_SupersonicOnRVAdClosed();
       }

       @Override
       public void onRewardedVideoAdRewarded(Placement placement)
       {
    	   String rewardName   = placement.getRewardName();
    	   int rewardAmount = placement.getRewardAmount();
    	   
    	   Logger.LogOut("SupersonicAndroid onRVAdCredited " + rewardAmount);
    	   
    	   // Only the amount is passed on: a placement granting 50 coins calls the activity with
    	   // 50.
    	   MainActivity.NativeCallback_SupersonicOnRVAdCredited(rewardAmount);
       }
   };
    
   /**
    * Init success and failure are ignored here, so the activity hears about the offerwall only
    * once it is shown or used.
    */
   OfferwallListener mOfferwallListener = new OfferwallListener()
   {
	    @Override
	    public void onOfferwallInitSuccess()
	    {}

	    @Override
	    public void onOfferwallInitFail(SupersonicError supersonicError)
	    {}

	    @Override
	    public void onOfferwallOpened() 
	    {
	    	Logger.LogOut("SupersonicAndroid onOWShowSuccess");
	    	 	    
	    	MainActivity.NativeCallback_SupersonicOnOWShowSuccess();
	    }
	
	
	    @Override
	    public void onOfferwallShowFail(SupersonicError supersonicError) 
	    {
	    	String errorStr   = supersonicError.getErrorMessage();
	    	
	    	Logger.LogOut("SupersonicAndroid onOWShowFail " + errorStr);
	    	
	    	MainActivity.NativeCallback_SupersonicOnOWShowFail(errorStr);	    	
	    }

	    @Override
	    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag)
	    {
	    	Logger.LogOut("SupersonicAndroid onOWAdCredited");
	    	
	    	MainActivity.NativeCallback_SupersonicOnOWAdCredited(credits, totalCredits, totalCreditsFlag);
	    	// Always returns true to the SDK, whatever the activity does with the credits.
	    	return true;
	    }


	    @Override
	    public void onGetOfferwallCreditsFail(SupersonicError supersonicError) 
	    {
	    	String errorStr = supersonicError.getErrorMessage();
	    	
	    	Logger.LogOut("SupersonicAndroid onGetOWCreditsFailed");
	    	
	    	MainActivity.NativeCallback_SupersonicOnGetOWCreditsFailed(errorStr);
	    }

	    @Override
	    public void onOfferwallClosed() 
	    {
	    	Logger.LogOut("SupersonicAndroid onOWAdClosed");
	    	
	    	MainActivity.NativeCallback_SupersonicOnOWAdClosed();
	    }
   };
   
   /**
    * Only init success, init failure and close reach the activity; load, show, click and open
    * events are ignored.
    */
   InterstitialListener mInterstitialListener = new InterstitialListener() 
   {
	     @Override
	     public void onInterstitialInitSuccess() 
	     {
	    	 Logger.LogOut("SupersonicAndroid onISInitSuccess");
	    	 
		     MainActivity.NativeCallback_SupersonicOnISInitSuccess();
	     }
	
	     @Override
	     public void onInterstitialInitFailed(SupersonicError supersonicError) 
	     {	    	 	    	 
			 Logger.LogOut("SupersonicAndroid onISInitFail");
			 
			 String errorStr = supersonicError.getErrorMessage();			 
			 MainActivity.NativeCallback_SupersonicOnISInitFail(errorStr);  
	     }
	
	     @Override
	     public void onInterstitialReady() 
	     {	     	     
	     }
	
	     @Override
	     public void onInterstitialLoadFailed(SupersonicError supersonicError) 
	     {
	     }
	
	     @Override
	     public void onInterstitialShowSuccess()
	     {	    	 
	     }
	
	     @Override
	     public void onInterstitialShowFailed(SupersonicError supersonicError) 
	     {	    	 
	     }
	
	     @Override
	     public void onInterstitialClick() 
	     {	    	 
	     }
	
	     @Override
	     public void onInterstitialClose() 
	     {
	    	 Logger.LogOut("SupersonicAndroid onISAdClosed");
	    	 
	    	 MainActivity.NativeCallback_SupersonicOnISAdClosed();	    	 
	     }
	
	     @Override
	     public void onInterstitialOpen() 
	     {	    	 
	     }
   };
    
    public void onCreate(UE3JavaApp activity) 
    {
    	Logger.LogOut("SupersonicAndroid onCreate");
    	
        MainActivity = activity;
    }
    
    public void Init()
    {
    	Logger.LogOut("SupersonicAndroid Init");
    	
    	// Mediation agent
        mMediationAgent = SupersonicFactory.getInstance();  
        
		// For example, if the activity asks for the second id, appKey_1 is used by every later
		// init, so Init must come before them.
		appKeyFin = appKey;	    
		if ( MainActivity.JavaCallback_IsAdsUseSecondId() )
		{
			appKeyFin = appKey_1;
		}
	    
	    // Clearing both ids means a later InitOfferWall with any non-empty id initialises again.
	    userID        = "";
	    userIDOfferWall = "";	    
    }
    
   public void InitInterstitials(String UserId)
   {
	   Logger.LogOut("SupersonicAndroid InitInterstitials");
	   
	   // The id is stored even when the agent is null.
	   userID = UserId;
	   
	   if ( mMediationAgent != null )
	   {
		   // Interstitial Init
		   mMediationAgent.setInterstitialListener(mInterstitialListener);
		   mMediationAgent.initInterstitial(MainActivity, appKeyFin, userID);	  
	   }
	   
   }     
   
   /**
    * Only logs; nothing is requested from the SDK here.
    */
   public void CacheInterstitial()
   {
	   Logger.LogOut("SupersonicAndroid CacheInterstitial");
   }      
   
   public void ShowInterstitial()
   {
	   Logger.LogOut("SupersonicAndroid ShowInterstitial");
	   
	   if ( mMediationAgent != null )
	   {
		   // Shows with the "menu" placement without checking that an interstitial is loaded.
		   mMediationAgent.showInterstitial("menu");
	   }
   }
    
   public void InitOfferWall(String UserId)
   {	
	   Logger.LogOut("SupersonicAndroid InitOfferWall");
	   
	   // The same id as last time skips all setup: after "abc" then "abc", only the first call
	   // inits. A null UserId would throw here.
	   if(userIDOfferWall.compareTo(UserId) != 0)
	   {
		   Logger.LogOut("SupersonicAndroid InitOfferWall INIT");	   
		   // This is recorded before the null check on the agent, so if the agent is null, a later
		   // call with the same id will not start the offerwall.
		   userIDOfferWall = UserId;
		   
		   Map<String, String> params = new HashMap<String, String>();
	       params.put("useClientSideCallbacks", "true");
	       params.put("userType", "gamer");
	       // The global config is set before initOfferwall so that this init picks it up.
	       SupersonicConfig.getConfigObj().setOfferwallCustomParams(params);
	       SupersonicConfig.getConfigObj().setClientSideCallbacks(true);
	
	       // Offerwall Init
	       if ( mMediationAgent != null )
	       {
	    	   mMediationAgent.setOfferwallListener(mOfferwallListener);
	    	   mMediationAgent.initOfferwall(MainActivity, appKeyFin, userIDOfferWall);
	       }
	   }
   }
    
   public void ShowOfferWall(String UserId)
   {   
	   Logger.LogOut("SupersonicAndroid ShowOfferWall");

	   // Starts the offerwall for this user if needed; for an already-used id it does nothing.
	   InitOfferWall(UserId);
	   
       // If the offerwall is not available yet, for example just after the first init, nothing is
       // shown and no callback fires, so the caller must try again.
       if ( mMediationAgent != null && mMediationAgent.isOfferwallAvailable() )
       {
    	   Logger.LogOut("SupersonicAndroid ShowOfferWall OK ");
    	   
    	   // Show the OfferWall
    	   mMediationAgent.showOfferwall();
       }
   }
    
   public void InitRewardedVideo(String UserId)
   {   
	   Logger.LogOut("SupersonicAndroid InitRewardedVideo");
	   
	   userID = UserId;
	    
	   // RewardedVideo Init
	   if ( mMediationAgent != null )
	   {
		   mMediationAgent.setRewardedVideoListener(mRewardedVideoListener);
		   // Unlike the offerwall, this runs again on every call, even for the same id.
		   mMediationAgent.initRewardedVideo(MainActivity, appKeyFin, userID);	   
	   }       
   }    
    
   public void ShowRewardedVideo()
   {
	   Logger.LogOut("SupersonicAndroid ShowRewardedVideo");
	   
	   if ( mMediationAgent != null )
	   {
		   // Shows with the same "menu" placement name as interstitials.
		   mMediationAgent.showRewardedVideo("menu");   
	   }
   }
   
   
    protected void onResume() 
    {
    	if ( mMediationAgent != null )
    	{
    		Logger.LogOut("SupersonicAndroid mMediationAgent Resume");
    		// Passes the activity's lifecycle on to the SDK.
    		mMediationAgent.onResume(MainActivity);
    	}
    }

    protected void onPause() 
    {
    	if ( mMediationAgent != null )
    	{
    		Logger.LogOut("SupersonicAndroid mMediationAgent Pause");
    		mMediationAgent.onPause(MainActivity);
    	}
    }
    
   protected void onDestroy()
   {
    	
        // Release the mediation agent
	   if( mMediationAgent != null )
	   {
		   mMediationAgent.release(MainActivity);
		   // Nulling after release makes later calls skip the agent and a second onDestroy do
		   // nothing.
		   mMediationAgent = null;
	   }
   }      
}
