/*
 * Mirrors one Play Games achievement locally and sends changes to it through a nested task. The
 * constructor copies id, name, description, type, step count and state from the service's
 * Achievement. setUpdateState and setUpdateProgress only store one pending change on the
 * UpdateTask, each overwriting the other, and do not start it. When the task runs,
 * startPendingResult picks the matching Games.Achievements call, and whenSuccessful copies the
 * change into this object's state and progress. connectUpdateTask must run first, since both
 * setters return false while no task exists.
 */
package com.talbedor.realboxing;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.Achievements;

class GPSAchievement implements GooglePlayServices.IAchievement
{
	//*** INNER CLASSES ***
	private static class UpdateTask extends GooglePlayServices5.PendingResultTask<UpdateTask, Achievements.UpdateAchievementResult>
	{
		//*** MEMBERS ***
		private GooglePlayServices5AchievementsSubsystem mAchievementsSubsystem = null;
		private GPSAchievement mGPSAchievement = null;
		
		/**
		 * With no setter called, the pending change is an unlock; HIDDEN is the marker
		 * setUpdateProgress stores for a step update.
		 */
		private GooglePlayServices.IAchievement.State mStateChange = GooglePlayServices.IAchievement.State.UNLOCKED;
		private int mProgressChange = 0;
		
		//*** CONSTRUCTOR ***
		public UpdateTask(GPSAchievement gpsAchievement, GooglePlayServices5AchievementsSubsystem achievementsSubsystem)
		{
			this.mGPSAchievement = gpsAchievement;
			this.mAchievementsSubsystem = achievementsSubsystem;
		}
		
		//*** METHODS ***
		public void disconnectFromAchievementsSubsystem()
		{
			cancel();
			
			mAchievementsSubsystem = null;
		}
		
		@Override
		public boolean isAvailable()
		{
			boolean lAvailable = super.isAvailable();
			
			if (lAvailable == true)
			{
				lAvailable = (mGPSAchievement != null);
			}
			
			return lAvailable;
		}
		
		@Override
		protected PendingResult<Achievements.UpdateAchievementResult> startPendingResult()
		{
			PendingResult<Achievements.UpdateAchievementResult> lPendingResult = null;
			
			if (mGPSAchievement != null)
			{
				switch(mStateChange)
				{
					case REVEALED:
						lPendingResult = Games.Achievements.revealImmediate(mAchievementsSubsystem.getGooglePlayServices().getGoogleApiClient(), mGPSAchievement.getId());
						break;
						
					case UNLOCKED:
						lPendingResult = Games.Achievements.unlockImmediate(mAchievementsSubsystem.getGooglePlayServices().getGoogleApiClient(), mGPSAchievement.getId());
						break;
						
					// Reached for the HIDDEN marker. No request is built for a non-incremental
					// achievement or a step count of 0 or less, so null is returned; after
					// setUpdateProgress(5), setStepsImmediate sets the step count to 5.
					default: //In case you need to update the progress (in steps).
						if (mGPSAchievement.isProgressive() == true)
						{
							if (mProgressChange > 0)
							{
								lPendingResult = Games.Achievements.setStepsImmediate(mAchievementsSubsystem.getGooglePlayServices().getGoogleApiClient(), mGPSAchievement.getId(), mProgressChange);
							}
						}
						break;
				}
			}
			
			return lPendingResult;
		}
		
		@Override
		protected boolean whenSuccessful()
		{
			boolean lStateChanged = false;
			
			// Applies the change locally only if it advances the state or the step count, and
			// then only the part that advances: a step update keeps the state and a state change
			// keeps the steps. Returning false keeps CommonTask from marking the run successful
			// and sending onSuccess.
			if ((mGPSAchievement.mState.ordinal() < mStateChange.ordinal()) || (mGPSAchievement.mProgress < mProgressChange))
			{
				// Example: local progress 3 and a pending step change of 5 pass the step test, and
				// progress becomes max(3, 5) = 5; a pending state change carries 0 steps, so max
				// keeps the current progress.
				if (mGPSAchievement.mState.ordinal() < mStateChange.ordinal())
				{
					mGPSAchievement.mState = mStateChange;
				}
				mGPSAchievement.mProgress = Math.max(mGPSAchievement.mProgress, mProgressChange);
				lStateChanged = true;
			}
			
			return lStateChanged;
		}
	}
	
	//*** MEMBERS ***
	private GooglePlayServices.IAchievement.State mState = GooglePlayServices.IAchievement.State.HIDDEN;
	private boolean mIsProgressive = false;
	private int mProgress = 0;
	private UpdateTask mUpdateTask = null;
	
	private String mId = "";
	private String mName = "";
	private String mDescription = "";
	
	//*** CONSTRUCTOR ***
	GPSAchievement(Achievement gpsAchievement)
	{
		//Save constant values.
		mId = gpsAchievement.getAchievementId();
		mName = gpsAchievement.getName();
		mDescription = gpsAchievement.getDescription();
		// Only TYPE_INCREMENTAL counts as progressive; for any other type the step count is forced
		// to 0 below.
		mIsProgressive = (gpsAchievement.getType() == Achievement.TYPE_INCREMENTAL);
		
		//Set initial values.
		if (isProgressive() == true)
		{
			mProgress = gpsAchievement.getCurrentSteps();
		}
		else
		{
			mProgress = 0; //Just in case.
		}
		
		// There is no default branch, so a state code other than the three listed leaves mState at
		// HIDDEN.
		switch(gpsAchievement.getState())
		{
			case Achievement.STATE_HIDDEN:
				mState = GooglePlayServices.IAchievement.State.HIDDEN;
				break;
				
			case Achievement.STATE_REVEALED:
				mState = GooglePlayServices.IAchievement.State.REVEALED;
				break;
				
			case Achievement.STATE_UNLOCKED:
				mState = GooglePlayServices.IAchievement.State.UNLOCKED;
				break;
		}
	}
	
	//*** METHODS ***
	public boolean connectUpdateTask(GooglePlayServices5AchievementsSubsystem achievementsSubsystem)
	{
		boolean lSuccess = false;
		
		if (mUpdateTask != null)
		{
			// cancel() is tried on the old task and its subsystem reference is dropped before it
			// is replaced, so each achievement holds at most one UpdateTask.
			disconnectUpdateTask();
		}
		
		mUpdateTask = new UpdateTask(this, achievementsSubsystem);
		
		lSuccess = true;
		
		return lSuccess;
	}
	
	public void disconnectUpdateTask()
	{
		if (mUpdateTask != null)
		{
			mUpdateTask.disconnectFromAchievementsSubsystem();
			mUpdateTask = null;
		}
	}

	@Override
	public String getDescription()
	{
		return mDescription;
	}

	@Override
	public String getId()
	{
		return mId;
	}

	@Override
	public String getName()
	{
		return mName;
	}
	
	@Override
	public int getProgress()
	{
		return mProgress;
	}

	@Override
	public GooglePlayServices.IAchievement.State getState()
	{
		return mState;
	}

	@Override
	public CommonTask<?> getUpdateTask()
	{
		return mUpdateTask;
	}
	
	@Override
	public boolean isProgressive()
	{
		return mIsProgressive;
	}
	
	@Override
	public boolean setUpdateProgress(int progress)
	{
		boolean lSuccess = false;
		
		if (mUpdateTask != null)
		{
			// Only a strictly higher count is accepted: with mProgress 3, passing 3 returns false
			// and 4 stores 4. isProgressive is not checked here, so a non-incremental achievement
			// accepts the value, but startPendingResult then builds no request.
			if (progress > mProgress)
			{
				mUpdateTask.mStateChange = GooglePlayServices.IAchievement.State.HIDDEN;
				mUpdateTask.mProgressChange = progress;
				lSuccess = true;
			}
		}
		
		return lSuccess;
	}

	@Override
	public boolean setUpdateState(GooglePlayServices.IAchievement.State state)
	{
		boolean lSuccess = false;
		
		if (mUpdateTask != null)
		{	
			// Only a state whose ordinal is higher than the current one is accepted, so the
			// declaration order of IAchievement.State decides which moves are allowed; steps are
			// zeroed so that whenSuccessful leaves progress alone.
			if (state.ordinal() > mState.ordinal())
			{
				mUpdateTask.mStateChange = state;
				mUpdateTask.mProgressChange = 0;
				lSuccess = true;
			}
		}
		
		return lSuccess;
	}
}
