/*
 * Tracks whether the device has an active network and refreshes that flag through a reusable task.
 * The task asks the Android connectivity service, stores the answer in a field of this subsystem,
 * and reports success within the same call. It is started when the application starts or resumes.
 * It is also started when a broadcast receiver, registered on the activity during installation,
 * sees a Wi-Fi supplicant connection change. The flag reads false until the task has run for the
 * first time.
 */
package com.talbedor.realboxing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.talbedor.realboxing.GooglePlayServices.IInternetConnectionSubsystem;
import com.talbedor.realboxing.GooglePlayServices.Subsystem;
import com.talbedor.realboxing.GooglePlayServices.SubsystemType;

public class GooglePlayServices5InternetConnectionSubsystem extends Subsystem<GooglePlayServices5> implements IInternetConnectionSubsystem {

	/**
	 * Written only by the update task.
	 */
	private boolean 															mHasInternetConnection = false;
	/**
	 * Created and registered in whenInstalledInGooglePlayServices; null before that.
	 */
	private BroadcastReceiver													mInternetConnectionStateChangeBroadcastReceiver = null;
	private InternetConnectionStateUpdateTask									mInternetConnectionStateUpdateTask = new InternetConnectionStateUpdateTask(this);
		
	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.IInternetConnectionSubsystem
	 */
	@Override
	public CommonTask<?> getInternetConnectionStateUpdateTask()
	{
		return mInternetConnectionStateUpdateTask;
	}
	

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public SubsystemType getSubsystemType()
	{
		return(SubsystemType.INTERNET_CONNECTION);
	}

	@Override
	public boolean hasInternetConnection()
	{
		return mHasInternetConnection;
	}

	@Override
	protected void onActivityResult(int pRequestCode, int pResult, Intent pIntent)
	{
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public void onApplicationPause()
	{		
	}
	
		
	/**
	 *
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public void onApplicationResume()
	{
		// The task is reusable, so this call repeats the start-up check on every resume.
		getInternetConnectionStateUpdateTask().start();
	}
		
	/**
	 * Starts updating the internet connection state when starting subsystem
	 * 
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public void onApplicationStart()
	{
		getInternetConnectionStateUpdateTask().start();
	}
	
	@Override
	public void onApplicationStop()
	{
	}
	
	protected boolean whenInstalledInGooglePlayServices()
	{
		mInternetConnectionStateChangeBroadcastReceiver = new BroadcastReceiver()
		{
			// An anonymous class cannot take constructor arguments, so the subsystem is passed in
			// through passArguments, which returns the receiver itself so the whole expression can
			// be assigned in one statement.
			private GooglePlayServices5InternetConnectionSubsystem mInternetConnectionSubsystem = null;
			
			@Override
			public void onReceive(Context pContext, Intent pIntent)
			{
				// A refresh happens only for supplicant connection changes, and only once
				// passArguments has set the subsystem.
				if(pIntent.getAction().equals(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION) && mInternetConnectionSubsystem != null)
				{
				      mInternetConnectionSubsystem.getInternetConnectionStateUpdateTask().start();
				}
			}
			
			public BroadcastReceiver passArguments(GooglePlayServices5InternetConnectionSubsystem pInternetConnectionSubsystem)
			{
				mInternetConnectionSubsystem = pInternetConnectionSubsystem;
				return this;
			}
		}.passArguments(this);
		
		IntentFilter lIntentFilter = new IntentFilter();
		// The filter holds only the supplicant connection change action, the same action that
		// onReceive checks.
		lIntentFilter.addAction(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION);
		getGooglePlayServices().getActivity().registerReceiver(mInternetConnectionStateChangeBroadcastReceiver, lIntentFilter);
		
		return true;
	}
	
	private class InternetConnectionStateUpdateTask extends CommonTask<InternetConnectionStateUpdateTask>
	{		
		private GooglePlayServices5InternetConnectionSubsystem 	mInternetConnectionSubsystem = null;
		
		public InternetConnectionStateUpdateTask(GooglePlayServices5InternetConnectionSubsystem pInternetConnectionSubsystem)
		{
			mInternetConnectionSubsystem = pInternetConnectionSubsystem;
		}
				
		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		public boolean isAvailable()
		{
			// A refresh that is still in progress blocks a new start.
			if(isInProgress()) return(false);
			if(mInternetConnectionSubsystem == null) return(false);
			return(true);
		}

		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		@Override
		public boolean isCancellable()
		{
			return(false);
		}
	
		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		public boolean isPausable()
		{
			return(false);
		}

		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		@Override
		public boolean isReusable()
		{
			return(true);
		}

		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		@Override
		public boolean isSupported()
		{
			return(true);
		}
				
		@Override
		protected boolean whenStarted()
		{				
			ConnectivityManager lConnectivityManager = (ConnectivityManager) GooglePlayServices5InternetConnectionSubsystem.this.getGooglePlayServices().getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		    NetworkInfo lActiveNetworkInfo = lConnectivityManager.getActiveNetworkInfo();
		    // Only whether an active network exists is tested: null means no connection, and any
		    // other value counts as connected without checking its state.
		    if (lActiveNetworkInfo == null)
		    {
		    	mInternetConnectionSubsystem.mHasInternetConnection = false;
		    } else
		    {
		    	mInternetConnectionSubsystem.mHasInternetConnection = true;
		    }
		    
		    // The check runs synchronously, so success is reported in the same call that started
		    // the task.
		    success();
			return(true);
		}
	};

}
