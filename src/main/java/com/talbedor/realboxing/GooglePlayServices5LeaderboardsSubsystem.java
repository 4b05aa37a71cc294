/*
 * Holds the game's leaderboards in a table keyed by index and offers two reusable tasks: one loads
 * leaderboard metadata from the games API, and one opens the screen listing all leaderboards.
 * setLeaderboardsConfiguration fills the table from a list of leaderboard ids. Installation
 * reports success only after that call, so configuration must come first. The loading task updates
 * each configured entry whose id matches loaded metadata, without adding or removing entries. The
 * UI task is started for result and completes when this subsystem forwards the matching activity
 * result to it.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboard;
import com.google.android.gms.games.leaderboard.LeaderboardBuffer;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.talbedor.realboxing.GooglePlayServices.ILeaderboard;
import com.talbedor.realboxing.GooglePlayServices.ILeaderboardsSubsystem;
import com.talbedor.realboxing.GooglePlayServices.Subsystem;
import com.talbedor.realboxing.GooglePlayServices.SubsystemType;
import com.talbedor.realboxing.GooglePlayServices5.PendingResultTaskReleasable;

import java.util.ArrayList;
import java.util.Hashtable;

public class GooglePlayServices5LeaderboardsSubsystem extends Subsystem<GooglePlayServices5> implements ILeaderboardsSubsystem {

	private boolean 												mLeaderboardsConfigured = false;
	/**
	 * Set after a successful metadata load; nothing in this class resets it.
	 */
	private boolean 												mLeaderboardsLoaded = false;
	private LeaderboardsUITask 										mLeaderboardsUITask = new LeaderboardsUITask(this);
	/**
	 * Keys are positions in the configuration list, not the leaderboard ids held by the entries.
	 */
	private Hashtable<Integer,GPSLeaderboard>						mLeaderboardsList = new Hashtable<Integer,GPSLeaderboard>();	
	private LeaderboardsLoadingTask									mLeaderboardsLoadingTask = new LeaderboardsLoadingTask(this);
	
	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.ILeaderboardsSubsystem
	 */
	@Override
	public ILeaderboard getLeaderboardWithId(int pId)
	{
		// Looks up by configuration index; an index outside the configured range gives null.
		return mLeaderboardsList.get(pId);
	}
		
	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.ILeaderboardsSubsystem
	 */
	@Override
	public CommonTask<?> getLeaderboardsLoadingTask()
	{
		return mLeaderboardsLoadingTask;
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.ILeaderboardsSubsystem
	 */
	@Override
	public CommonTask<?> getLeaderboardsUITask()
	{
		return mLeaderboardsUITask;
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public SubsystemType getSubsystemType()
	{
		return(SubsystemType.LEADERBOARDS);
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.ILeaderboardsSubsystem
	 */
	@Override
	public boolean isLeaderboardsLoaded()
	{
		return mLeaderboardsLoaded;
	}
	
	@Override
	protected void onActivityResult(int pRequestCode, int pResult, Intent pIntent)
	{
		// Every activity result is passed on to the UI task, which ignores results that do not
		// carry the leaderboards request code.
		mLeaderboardsUITask.onActivityResult(pRequestCode,pResult,pIntent);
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
	}
	
	/**
	 * Nothing to do.
	 * 
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public void onApplicationStart()
	{
	}
	
	@Override
	public void onApplicationStop()
	{
	}
	
	protected boolean whenInstalledInGooglePlayServices()
	{
		// False until setLeaderboardsConfiguration has run, even if it ran with an empty list.
		return(mLeaderboardsConfigured);
	}

	protected void setLeaderboardsConfiguration(ArrayList<String> pLeaderboardsGPSIds)
	{			
		// Each id is keyed by its position in the list, so three ids give keys 0, 1 and 2. A
		// second call overwrites matching keys but keeps entries with higher keys left over from
		// an earlier, longer list.
		for(int ii = 0; ii< pLeaderboardsGPSIds.size();ii++)
		{
			mLeaderboardsList.put(ii,new GPSLeaderboard(this,ii,pLeaderboardsGPSIds.get(ii)));
		}	
		
		mLeaderboardsConfigured = true;
	}
	
	public static class LeaderboardsLoadingTask extends PendingResultTaskReleasable<LeaderboardsLoadingTask,Leaderboards.LeaderboardMetadataResult>
	{			
		private GooglePlayServices5LeaderboardsSubsystem mLeaderboardsSubsystem = null;

		public LeaderboardsLoadingTask(GooglePlayServices5LeaderboardsSubsystem pLeaderboardsSubsystem)
		{
			mLeaderboardsSubsystem = pLeaderboardsSubsystem;
		}
		
		@Override
		protected PendingResult<Leaderboards.LeaderboardMetadataResult> startPendingResult()
		{
			if(mLeaderboardsSubsystem == null) return(null);
			
			Logger.LogOut("GPS   LeaderboardsLoadingTask "+mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient().isConnected()+" "+mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient());
			// Passing true asks the games API to force a reload of the metadata.
			return(Games.Leaderboards.loadLeaderboardMetadata(mLeaderboardsSubsystem.getGooglePlayServices().getGoogleApiClient(),true));
		}
		
		@Override
		protected boolean whenSuccessful()
		{
			// With no result the task fails and every entry keeps its previous data.
			if(mResult == null) return(false);

			Logger.LogOut("GPS @@@@@ Updated leaderboards list "+mResult.getLeaderboards().getCount());
			// If this point is reached, the loading didn't fail. Continue. 
			LeaderboardBuffer lLeaderboardBuffer = mResult.getLeaderboards();
			
			Leaderboard lLeaderboard = null;
			// Each loaded leaderboard is compared by id with each configured entry, so the work
			// grows with the product of the two counts. Metadata for ids outside the configuration
			// is ignored, and configured entries missing from the result keep their old data.
			for(int ii = 0; ii < lLeaderboardBuffer.getCount();ii++)
			{
				lLeaderboard = lLeaderboardBuffer.get(ii);
				for(GPSLeaderboard lGPSLeaderboard : mLeaderboardsSubsystem.mLeaderboardsList.values())
				{
					if(lGPSLeaderboard.getGPSId().equals(lLeaderboard.getLeaderboardId()))
					{						
						lGPSLeaderboard.setFromLeaderboard(lLeaderboard);
					}	
				}														
			}
			
			// Set even if no loaded id matched a configured entry.
			mLeaderboardsSubsystem.mLeaderboardsLoaded = true;
			return(true);
		}
	};

	/**
	 * Allows showing the leaderboards UI, like when a button is pressed.<br>
	 * Calls on the controller activity.
	 */
	private class LeaderboardsUITask extends CommonTask<LeaderboardsUITask>
	{		
		private GooglePlayServices5LeaderboardsSubsystem 	mLeaderboardsSubsystem = null;
		
		public LeaderboardsUITask(GooglePlayServices5LeaderboardsSubsystem pLeaderboardsSubsystem)
		{
			mLeaderboardsSubsystem = pLeaderboardsSubsystem;
		}
				
		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		public boolean isAvailable()
		{
			// The screen can open only when no earlier request is in progress and the sign-in
			// subsystem exists and reports a signed-in player.
			if(isInProgress()) return(false);
			if(mLeaderboardsSubsystem == null) return(false);
			if(mLeaderboardsSubsystem.getGooglePlayServices().getSignInSubsystem() == null) return(false);
			return(mLeaderboardsSubsystem.getGooglePlayServices().getSignInSubsystem().isSignedIn());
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

		protected void onActivityResult(int pRequestCode, int pResult, Intent pIntent)
		{
			// Only the request code is checked, so any result code marks the task successful once
			// the leaderboards screen closes.
			if(pRequestCode != GooglePlayServices5.GOOGLE_PLAY_SERVICES_SHOW_LEADERBOARDS_UI) return;
			success();
		}
		
		/**
		 * Start the UI.
		 * 
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		@Override
		protected boolean whenStarted()
		{				
			try
			{
				// The screen is started with the leaderboards request code, so the task completes
				// later in onActivityResult.
				mLeaderboardsSubsystem.getGooglePlayServices().getActivity().startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(GooglePlayServices5LeaderboardsSubsystem.this.getGooglePlayServices().getGoogleApiClient()),GooglePlayServices5.GOOGLE_PLAY_SERVICES_SHOW_LEADERBOARDS_UI);
			}
			catch(Exception e)
			{
				// If building or launching the intent fails, the player is signed out and the task
				// reports that it could not start.
				Logger.LogOut("GPS LeaderboardsSubsystem  Exception");
				mLeaderboardsSubsystem.getGooglePlayServices().getSignInSubsystem().signOut();			
				return(false);
			}
			return(true);
		}
	};

}
