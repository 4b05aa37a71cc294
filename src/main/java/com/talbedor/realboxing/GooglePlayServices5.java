/*
 * Implements the facade on the Games API of GoogleApiClient, holding one typed field per subsystem
 * alongside the base class's enum map. Its Factory needs the activity and the leaderboard ids set
 * first. build() then creates the client with the games scope and installs the six subsystems in a
 * fixed order, handing the leaderboard list to the leaderboard subsystem. It finishes with
 * whenBuilt, which decides support from the device's service availability. PendingResultTask and
 * its releasable variant fit a Games API pending result into the CommonTask start, cancel and
 * clear cycle.
 */
package com.talbedor.realboxing;

import android.app.Activity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;

import java.util.ArrayList;

public class GooglePlayServices5 extends GooglePlayServices {
	public static final int  GOOGLE_PLAY_SERVICES_UPDATE_RESOLUTION	   = 9000;
	public static final int  GOOGLE_PLAY_SERVICES_SIGN_IN_RESOLUTION	   = 1001;
	public static final int  GOOGLE_PLAY_SERVICES_SHOW_ACHIEVEMENTS_UI     = 1101;
	public static final int  GOOGLE_PLAY_SERVICES_SHOW_LEADERBOARDS_UI     = 1102;
	public static final int  RC_UNUSED                                     = 1100000;
	public static final int  RC_RESOLVE                                    = 1100001; 
	public static final int  RC_SELECT_PLAYERS                             = 1100002;
	public static final int  RC_WAITING_ROOM                               = 1100004;
	public static final int  RC_INVITATION_INBOX                           = 1100005;

	/**
	 * Stays false until whenBuilt runs, so an instance not built by the Factory reports itself
	 * unsupported.
	 */
	protected boolean mIsSupported = false;

	Activity mActivity = null;
	public Activity getActivity(){ return mActivity; }

	GoogleApiClient mGoogleApiClient = null;

	GooglePlayServices5Multiplayer mMultiplayer = null;
	protected GoogleApiClient getGoogleApiClient(){ return mGoogleApiClient; } 

	protected GooglePlayServices5InternetConnectionSubsystem mInternetConnectionSubsystem = null;

	@Override
	public IInternetConnectionSubsystem getInternetConnectionSubsystem(){
		return mInternetConnectionSubsystem;
	}

	protected GooglePlayServices5UpdaterSubsystem mUpdaterSubsystem = null;

	@Override
	public IUpdaterSubsystem getUpdaterSubsystem(){
		return mUpdaterSubsystem;
	}

	protected GooglePlayServices5SignInSubsystem mSignInSubsystem = null;

	@Override
	public ISignInSubsystem getSignInSubsystem(){
		return mSignInSubsystem;
	}

	protected GooglePlayServices5PlayersSubsystem mPlayersSubsystem = null;

	@Override
	public IPlayersSubsystem getPlayersSubsystem(){
		return mPlayersSubsystem;
	}

	protected GooglePlayServices5AchievementsSubsystem mAchievementsSubsystem = null;

	@Override
	public IAchievementsSubsystem getAchievementsSubsystem(){
		return mAchievementsSubsystem;
	}

	protected GooglePlayServices5LeaderboardsSubsystem mLeaderboardsSubsystem = null;

	@Override
	public ILeaderboardsSubsystem getLeaderboardsSubsystem(){
		return mLeaderboardsSubsystem;
	}

	/**
	 * Each installer refuses when its typed field is already set, so a second call returns false
	 * and keeps the first subsystem. If the base installation fails, the field is reset to null,
	 * which keeps the typed accessor and the base map in agreement.
	 */
	protected boolean installInternetConnectionSubsystem( GooglePlayServices5InternetConnectionSubsystem subsystem ){
		if( mInternetConnectionSubsystem != null ) return false;

		mInternetConnectionSubsystem = subsystem;

		if( !mInternetConnectionSubsystem.installInGooglePlayServices(this) ){
			mInternetConnectionSubsystem = null;
			return false;
		}

		return true;
	}

	protected boolean installUpdaterSubsystem( GooglePlayServices5UpdaterSubsystem subsystem ){
		if( mUpdaterSubsystem != null ) return false;

		mUpdaterSubsystem = subsystem;

		if( !mUpdaterSubsystem.installInGooglePlayServices(this) ){
			mUpdaterSubsystem = null;
			return false;
		}

		return true;
	}

	protected boolean installSignInSubsystem( GooglePlayServices5SignInSubsystem subsystem ){
		if( mSignInSubsystem != null ) return false;

		mSignInSubsystem = subsystem;

		if( !mSignInSubsystem.installInGooglePlayServices(this) ){
			mSignInSubsystem = null;
			return false;
		}

		return true;
	}

	protected boolean installPlayersSubsystem( GooglePlayServices5PlayersSubsystem subsystem ){
		if( mPlayersSubsystem != null ) return false;

		mPlayersSubsystem = subsystem;

		if( !mPlayersSubsystem.installInGooglePlayServices(this) ){
			mPlayersSubsystem = null;
			return false;
		}

		return true;
	}

	protected boolean installAchievementsSubsystem( GooglePlayServices5AchievementsSubsystem subsystem ){
		if( mAchievementsSubsystem != null ) return false;

		mAchievementsSubsystem = subsystem;

		if( !mAchievementsSubsystem.installInGooglePlayServices(this) ){
			mAchievementsSubsystem = null;
			return false;
		}

		return true;
	}

	protected boolean installLeaderboardsSubsystem( GooglePlayServices5LeaderboardsSubsystem subsystem ){
		if( mLeaderboardsSubsystem != null ) return false;

		mLeaderboardsSubsystem = subsystem;

		if( !mLeaderboardsSubsystem.installInGooglePlayServices(this) ){
			mLeaderboardsSubsystem = null;
			return false;
		}

		return true;
	}

	@Override
	public Build getBuild() {
		return Build.GOOGLE_PLAY;
	}
	
	@Override
	public Version getVersion() {
		return Version.VERSION_5;
	}
	
	@Override
	public boolean isSupported() {
		return mIsSupported;
	}

	/**
	 * With no updater subsystem installed the up-to-date check is skipped. For example, a
	 * supported instance with no updater gives true, while one whose updater reports outdated
	 * services gives false.
	 */
	@Override
	public boolean isAvailable() {
		return isSupported() && ( getUpdaterSubsystem()==null?true:getUpdaterSubsystem().isGooglePlayServicesUpToDate() );		
	}
	
	@Override
	public void onApplicationStart() {
		super.onApplicationStart();
	}
	
	@Override
	public void onApplicationStop() {
		super.onApplicationStop();
	}
	
	@Override
	public void onApplicationPause() {
		super.onApplicationPause();
	}
	
	@Override
	public void onApplicationResume() {
		super.onApplicationResume();
	}
	
	@Override
	public void whenBuilt() {
		// Support starts true and is cleared only by the check below, so a user-recoverable result
		// still leaves the facade supported.
		mIsSupported = true;
		
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
		
		// Unsupported only when the services are missing and the user cannot fix it
	    if( (resultCode!=ConnectionResult.SUCCESS) && ( GooglePlayServicesUtil.isUserRecoverableError(resultCode)==false ) ) {
	    	mIsSupported = false;
	    }
	}

	public static class Factory extends GooglePlayServices.Factory<GooglePlayServices5> {
		protected Activity mActivity = null;
		protected ArrayList<String> mLeaderboardsConfiguration = new ArrayList<String>();

		@Override
		public GooglePlayServices build() {
			// Each call creates a fresh instance and overwrites the one stored by an earlier call.
			mGooglePlayServices = new GooglePlayServices5();
			mGooglePlayServices.mActivity = mActivity;

			// setActivity must be called before build, because the activity is used both for this
			// client builder and for the availability check in whenBuilt.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(mActivity);

			builder.addApi( Games.API );
			builder.addScope( Games.SCOPE_GAMES );

			mGooglePlayServices.mGoogleApiClient = builder.build();

			// Installer results are not checked here, so a refused subsystem simply leaves its
			// accessor returning null.
			mGooglePlayServices.installInternetConnectionSubsystem( new GooglePlayServices5InternetConnectionSubsystem() );
			mGooglePlayServices.installUpdaterSubsystem( new GooglePlayServices5UpdaterSubsystem() );
			mGooglePlayServices.installSignInSubsystem( new GooglePlayServices5SignInSubsystem() );
			mGooglePlayServices.installPlayersSubsystem( new GooglePlayServices5PlayersSubsystem() );
			mGooglePlayServices.installAchievementsSubsystem( new GooglePlayServices5AchievementsSubsystem() );

			// The leaderboard list is passed before installation, so it is already in place when
			// the subsystem's install hook runs.
			GooglePlayServices5LeaderboardsSubsystem subsystem = new GooglePlayServices5LeaderboardsSubsystem();
			subsystem.setLeaderboardsConfiguration(mLeaderboardsConfiguration);

			mGooglePlayServices.installLeaderboardsSubsystem( subsystem );

			// whenBuilt runs last, after the client exists and all subsystems are installed.
			mGooglePlayServices.whenBuilt();

			return mGooglePlayServices;
		}

		public void setActivity( Activity activity ){
			mActivity = activity; 
		}

		/**
		 * ArrayList.add(i, ...) inserts rather than replaces, so i must lie between 0 and the
		 * current size or it throws IndexOutOfBoundsException. For example, adding "x" at 0 to a
		 * list holding "a" gives ["x", "a"].
		 */
		public void setLeaderboardConfiguration( int i, String leaderboardId ){
			mLeaderboardsConfiguration.add(i,leaderboardId);
		}
	}

	/**
	 * Fits a PendingResult into CommonTask, where R is the result type and T is the concrete
	 * subclass.
	 */
	protected static abstract class PendingResultTask<T extends PendingResultTask<T,R>,R extends Result> extends CommonTask<PendingResultTask<T,R>> {
		protected PendingResult<R> mPendingResult = null;
		protected R mResult = null;
		
		/**
		 * mPendingResult is reset only in whenCleared, so after a run the task reports unavailable
		 * until it is cleared.
		 */
		@Override
		public boolean isAvailable() {
			return !isInProgress() && mPendingResult==null;
		}
		
		@Override
		public boolean isReusable() {
			return true;
		}
		
		@Override
		public boolean isCancellable() {
			return true;
		}
		
		@Override
		public boolean isPausable() {
			return false;
		}
		
		@Override
		public boolean isSupported() {
			return true;
		}
		
		/**
		 * Subclasses issue the actual API call here, and returning null makes the start fail.
		 */
		protected abstract PendingResult<R> startPendingResult();
	
		@Override
		protected boolean whenCancelled() {
			// A task that was never started has no pending result to cancel, so this returns
			// false.
			if( mPendingResult==null ) return false;

			mPendingResult.cancel();
			
			return true;
		}
		
		@Override
		protected boolean whenCleared() {
			mResult = null;
			mPendingResult = null;
			return true;
		}
		
		@Override
		protected boolean whenStarted() {
			// Refuses to start while a pending result from an earlier run has not been cleared.
			if( mPendingResult!=null ) return false;
			
			mPendingResult = startPendingResult();
			
			if( mPendingResult==null ) return false;
			
			// Maps the result status onto task outcomes: success is checked first, then
			// cancellation, and any other status counts as failure. The result is stored before
			// any branch, so it is readable after all three outcomes.
			mPendingResult.setResultCallback( new ResultCallback<R>() {
				@Override
				public void onResult( R result ) {
					mResult = result;
					
					if( result.getStatus().isSuccess() ){
						success(); return;
					}
					
					if( result.getStatus().isCanceled() ){
						cancel(); return;
					}
					
					fail();
				}
			});
			
			return true;
		}
	}

	protected static abstract class PendingResultTaskReleasable< T extends PendingResultTaskReleasable<T,R>, R extends Result & Releasable > extends PendingResultTask<T,R>{
		@Override
		protected boolean whenCleared() {
			// The result is released before the parent drops its reference, because after
			// super.whenCleared() it can no longer be reached.
			if( mResult!=null ){ mResult.release(); }
			return super.whenCleared();
		}
	}
}
