/*
 * Keeps a local table of Google Play Games achievements keyed by achievement id and offers two
 * reusable tasks: one loads the achievement list from the games API, and one opens the
 * achievements screen. On success the loading task clears the table, then fills it again. Each
 * entry is linked to this subsystem through connectUpdateTask before it is stored. The loaded flag
 * is set only after every entry has been added. The UI task starts an activity for result; that
 * result comes back through this subsystem's onActivityResult, and the task checks the request
 * code before reporting success.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.talbedor.realboxing.GooglePlayServices.IAchievement;
import com.talbedor.realboxing.GooglePlayServices.IAchievementsSubsystem;
import com.talbedor.realboxing.GooglePlayServices.Subsystem;
import com.talbedor.realboxing.GooglePlayServices.SubsystemType;
import com.talbedor.realboxing.GooglePlayServices5.PendingResultTaskReleasable;

import java.util.Hashtable;

/**
 * Google Play Services implementation for retrieving and setting achievements
 * 
 */
public class GooglePlayServices5AchievementsSubsystem extends Subsystem<GooglePlayServices5> implements IAchievementsSubsystem {

	/**
	 * Reset by clearAchievements and set again only at the end of a successful load, so it reads
	 * false while the table is being rebuilt.
	 */
	private boolean 												mAchievementsLoaded = false;
	private LoadingTask 											mLoadingTask = new LoadingTask(this);
	private AchievementsUITask 										mAchievementsUITask = new AchievementsUITask(this);
	/**
	 * Keyed by each achievement's own id; if two achievements share an id, the later one replaces
	 * the earlier.
	 */
	private Hashtable<String, GPSAchievement> 						mAchievementsList = new Hashtable<String, GPSAchievement>();
	
	protected void addAchievement(GPSAchievement pAchievement)
	{
		mAchievementsList.put(pAchievement.getId(),pAchievement);
	}
	
	protected void clearAchievements()
	{
		mAchievementsList.clear();
		mAchievementsLoaded = false;
	}
	
	
	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.IAchievementsSubsystem
	 */
	@Override
	public IAchievement getAchievementWithId(String pId)
	{
		// Returns null for an id not in the table, which includes every id before the first
		// successful load.
		return mAchievementsList.get(pId);
	}
	
	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.IAchievementsSubsystem
	 */
	@Override
	public CommonTask<?> getAchievementsLoadingTask()
	{
		return mLoadingTask;
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.IAchievementsSubsystem
	 */
	@Override
	public CommonTask<?> getAchievementsUITask()
	{
		return mAchievementsUITask;
	}
	
	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.IAchievementsSubsystem
	 */
	@Override
	public IAchievement[] getAllAchievements()
	{
		// The array is sized from the table and then filled in the table's iteration order, which
		// Hashtable does not define, so callers cannot rely on the order of achievements.
		IAchievement[] lAchievements = new IAchievement[mAchievementsList.size()];

		int ii = 0;
		for(GPSAchievement lAchievement : mAchievementsList.values())
		{
			lAchievements[ii] = lAchievement;
			ii++;
		}
		return lAchievements;
	}
	
	@Override
	public Hashtable<String, IAchievement> getAllAchievementsAsHashtable()
	{
		// Returns a new table that holds the same achievement objects, so callers can add or
		// remove entries without touching this subsystem's table.
		return new Hashtable<String, IAchievement>(mAchievementsList);
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public SubsystemType getSubsystemType()
	{
		return(SubsystemType.ACHIEVEMENTS);
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.IAchievementsSubsystem
	 */
	@Override
	public boolean isAchievementsLoaded()
	{
		return mAchievementsLoaded;
	}
	

	/**
	 * Every activity result is passed on to the UI task, which ignores results that do not carry
	 * the achievements request code.
	 */
	@Override
	protected void onActivityResult(int pRequestCode, int pResult, Intent pIntent)
	{
		mAchievementsUITask.onActivityResult(pRequestCode,pResult,pIntent);
	}

	/**
	 * @see com.talbedor.realboxing.GooglePlayServices.Subsystem
	 */
	@Override
	public void onApplicationPause()
	{
	}
	
		
	@Override
	public void onApplicationResume()
	{
	}
	
	@Override
	public void onApplicationStart()
	{
	}
	
	/**
	 * Automatic, nothing to do
	 */
	@Override
	public void onApplicationStop()
	{
	}
	
	@Override
	protected boolean whenInstalledInGooglePlayServices()
	{
		return true;
	}
	
	/**
	 * Static nested task that reaches the subsystem only through the reference given to its
	 * constructor, and rebuilds that subsystem's table when a load result arrives.
	 */
	private static class LoadingTask extends PendingResultTaskReleasable<LoadingTask,Achievements.LoadAchievementsResult>
	{			
		private GooglePlayServices5AchievementsSubsystem mAchievementsSubsystem = null;

		public LoadingTask(GooglePlayServices5AchievementsSubsystem pAchievementsSubsystem)
		{
			mAchievementsSubsystem = pAchievementsSubsystem;
		}

		public boolean isAvailable()
		{
			// Also requires a subsystem reference, since without one startPendingResult returns
			// null.
			if(!super.isAvailable()) return(false);
			if(mAchievementsSubsystem == null) return(false);
			return(true);
		}

		@Override
		protected PendingResult<Achievements.LoadAchievementsResult> startPendingResult()
		{
			if(mAchievementsSubsystem == null) return(null);
			
			Logger.LogOut("GPS   "+mAchievementsSubsystem.getGooglePlayServices().getGoogleApiClient().isConnected()+" "+mAchievementsSubsystem.getGooglePlayServices().getGoogleApiClient());
			// Passing true asks the games API to force a reload.
			return Games.Achievements.load(mAchievementsSubsystem.getGooglePlayServices().getGoogleApiClient(), true);
		}
		
		@Override
		protected boolean whenSuccessful()
		{
			// With no result there is nothing to copy, so the task reports failure and leaves the
			// existing table as it was.
			if(mResult == null) return(false);
			// If this point is reached, the loading didn't fail. Continue. 
			AchievementBuffer lAchievementBuffer = mResult.getAchievements();
			// Clearing first drops achievements that are missing from the new result, and it
			// resets the loaded flag until the loop below finishes.
			mAchievementsSubsystem.clearAchievements();
		
			for(int ii = 0; ii < lAchievementBuffer.getCount(); ii++)
			{
				GPSAchievement lAchievement = new GPSAchievement(lAchievementBuffer.get(ii));
				lAchievement.connectUpdateTask(mAchievementsSubsystem);
				mAchievementsSubsystem.addAchievement(lAchievement);
			}						
			mAchievementsSubsystem.mAchievementsLoaded = true;
			// The buffer is released only after the loop, because the loop reads every entry from
			// it.
			mResult.getAchievements().release();
			return(true);
		}
	};

	/**
	 * Allows showing the achievements UI, like when a button is pressed.<br>
	 * Calls on the controller activity.
	 */
	private class AchievementsUITask extends CommonTask<AchievementsUITask>
	{		
		private GooglePlayServices5AchievementsSubsystem 	mAchievementsSubsystem = null;
		
		public AchievementsUITask(GooglePlayServices5AchievementsSubsystem pAchievementsSubsystem)
		{
			mAchievementsSubsystem = pAchievementsSubsystem;
		}
				
		/**
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		public boolean isAvailable()
		{
			// The screen can open only when no earlier request is still in progress and the
			// sign-in subsystem exists and reports a signed-in player.
			if(isInProgress()) return(false);
			if(mAchievementsSubsystem == null) return(false);
			if(mAchievementsSubsystem.getGooglePlayServices().getSignInSubsystem() == null) return(false);
			return(mAchievementsSubsystem.getGooglePlayServices().getSignInSubsystem().isSignedIn());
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
			// Only the request code is checked; any result code or intent returned for the
			// achievements screen marks the task successful once the screen closes.
			if(pRequestCode != GooglePlayServices5.GOOGLE_PLAY_SERVICES_SHOW_ACHIEVEMENTS_UI) return;
			success();
		}
		
		/**
		 * Start the UI. When it is closed, notify this task is a success.
		 * 
		 * @see com.talbedor.realboxing.GooglePlayServices.CommonTask
		 */
		@Override
		protected boolean whenStarted()
		{				
			try
			{				
				// The screen is started with the achievements request code, so the task completes
				// later in onActivityResult, not here.
				mAchievementsSubsystem.getGooglePlayServices().getActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(GooglePlayServices5AchievementsSubsystem.this.getGooglePlayServices().getGoogleApiClient()),GooglePlayServices5.GOOGLE_PLAY_SERVICES_SHOW_ACHIEVEMENTS_UI);
			}
			catch(Exception e)
			{
				// If building or launching the intent fails, the player is signed out and the task
				// reports that it could not start.
				Logger.LogOut("GPS AchievementsSubsystem  Exception");
				mAchievementsSubsystem.getGooglePlayServices().getSignInSubsystem().signOut();			
				return(false);
			}
			
			return(true);
		}
	};

}
