/*
 * Defines an abstract facade over game services that keeps at most one subsystem per SubsystemType
 * in an enum-keyed map. A Subsystem joins through installInGooglePlayServices, which sets the
 * subsystem's back-reference, runs its hook and only then registers it. After that the facade
 * answers per-type availability queries from the map and forwards activity results and application
 * lifecycle events to every registered subsystem. A Factory subclass creates the concrete facade.
 * The typed accessors at the end return null here, so only a subclass exposes concrete subsystems.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import java.util.EnumMap;
import java.util.Hashtable;

public abstract class GooglePlayServices {
	public static enum SubsystemType{
	    INTERNET_CONNECTION, UPDATER, SIGN_IN, PLAYERS, ACHIEVEMENTS, LEADERBOARDS;
	}

	/**
	 * Base for pluggable parts, where G lets each part reach its concrete facade type without
	 * casts.
	 */
	public static abstract class Subsystem<G extends GooglePlayServices> {
		G mGooglePlayServices = null;
		
		protected G getGooglePlayServices(){
			return mGooglePlayServices;
		}
		
		public abstract SubsystemType getSubsystemType();
		
		/**
		 * Returns false on a null facade or when that type is already installed, so the first
		 * subsystem of a type wins. The back-reference is set before the hook runs, so
		 * whenInstalledInGooglePlayServices can already use getGooglePlayServices().
		 */
		protected final boolean installInGooglePlayServices( G googlePlayServices ){
			if( googlePlayServices == null ){
				return false;
			}
			
			if( googlePlayServices.isSubsystemInstalled( this.getSubsystemType() ) ){
				return false;	
			}
			
			mGooglePlayServices = googlePlayServices;
			
			if( whenInstalledInGooglePlayServices()==false ){
				return false;	
			}
			
    		// Registration happens only after the hook returns true, so a failed hook leaves the
    		// type uninstalled and a later attempt for that type is not refused.
    		mGooglePlayServices.installSubsystem(this);
			
			return true;
		}
		
		protected abstract boolean whenInstalledInGooglePlayServices();
		
		/**
		 * Both report false unless a subclass overrides them, and the facade's per-type queries
		 * pass these values through unchanged.
		 */
		public boolean isAvailable(){
			return false;
		}
		public boolean isSupported(){
			return false;
		}
		
		protected void onActivityResult(int requestCode, int resultCode, Intent data){}
		
		protected void onApplicationPause(){}
		protected void onApplicationResume(){}
		protected void onApplicationStart(){}
		protected void onApplicationStop(){}
	}

	public static enum Build{
	    GOOGLE_PLAY, FAKE;
	}

	public abstract Build getBuild();

	/**
	 * build() is expected to create and store the facade, and until then getGooglePlayServices
	 * returns null.
	 */
	public static abstract class Factory<G extends GooglePlayServices> {
    	protected G mGooglePlayServices = null;

    	public abstract GooglePlayServices build();

    	public GooglePlayServices getGooglePlayServices(){
    		return mGooglePlayServices;
    	}
    }

    public static enum Version{
    	VERSION_5;
    }

    public abstract Version getVersion();

    public abstract boolean isSupported();
    public abstract boolean isAvailable();

	/**
	 * A type with no installed subsystem counts as unavailable rather than throwing.
	 */
	public boolean isSubsystemAvailable( SubsystemType type ) {
		return mSubsystems.get(type)==null?false:mSubsystems.get(type).isAvailable();		
	}
	
	public boolean isSubsystemSupported( SubsystemType type ) {
		return mSubsystems.get(type)==null?false:mSubsystems.get(type).isSupported();		
	}

    /**
     * EnumMap holds one entry per type and iterates in enum declaration order.
     */
    private EnumMap<SubsystemType, Subsystem<?>> mSubsystems = new EnumMap<SubsystemType, Subsystem<?>>(SubsystemType.class); 
	
	public boolean isSubsystemInstalled( SubsystemType type ){
		return mSubsystems.get(type)!=null;
	}
	
	protected void installSubsystem( final Subsystem<?> subsystem ){
		mSubsystems.put( subsystem.getSubsystemType(), subsystem );
	}

	protected GooglePlayServices(){}

	/**
	 * Package-private hook that a concrete facade runs after construction.
	 */
	abstract void whenBuilt();

	/**
	 * Dispatch loops over SubsystemType.values() and skips types with no subsystem. Subsystems
	 * therefore see each event in declaration order, with INTERNET_CONNECTION first and
	 * LEADERBOARDS last, and the four lifecycle methods below follow the same pattern.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		for( SubsystemType type : SubsystemType.values() ){
			if( mSubsystems.get(type)!=null ){
				mSubsystems.get(type).onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onApplicationPause(){
		for( SubsystemType type : SubsystemType.values() ){
			if( mSubsystems.get(type)!=null ){
				mSubsystems.get(type).onApplicationPause();
			}
		}
	}

	public void onApplicationResume(){
		for( SubsystemType type : SubsystemType.values() ){
			if( mSubsystems.get(type)!=null ){
				mSubsystems.get(type).onApplicationResume();
			}
		}
	}

	public void onApplicationStart(){
		for( SubsystemType type : SubsystemType.values() ){
			if( mSubsystems.get(type)!=null ){
				mSubsystems.get(type).onApplicationStart();
			}
		}
	}

	public void onApplicationStop(){
		for( SubsystemType type : SubsystemType.values() ){
			if( mSubsystems.get(type)!=null ){
				mSubsystems.get(type).onApplicationStop();
			}
		}
	}

	public static interface IInternetConnectionSubsystem{
		public abstract boolean    hasInternetConnection();
		public abstract CommonTask<?>   getInternetConnectionStateUpdateTask();
	}
	
	/**
	 * These accessors return null in this base and a concrete facade overrides them, so callers
	 * must handle null.
	 */
	public IInternetConnectionSubsystem getInternetConnectionSubsystem(){
		return null;
	}

	public static interface IUpdaterSubsystem{
		public abstract boolean    isGooglePlayServicesUpToDate();
		public abstract CommonTask<?>    getUpdateTask();
	}
	
	public IUpdaterSubsystem getUpdaterSubsystem(){
		return null;
	}

	public static interface ISignInSubsystem{
		public abstract boolean isSignedIn();
		public abstract boolean signIn();
		public abstract boolean signOut();
		public abstract CommonTask<?> getSignInTask();
		public abstract CommonTask<?> getSignOutTask();
	}

	public ISignInSubsystem getSignInSubsystem(){
		return null;
	}

	public static interface IPlayersSubsystem{
		public abstract boolean isCurrentPlayerLoaded();
		public abstract IPlayer getCurrentPlayer();
		public abstract CommonTask<?> getCurrentPlayerLoadingTask();
	}
	
	public static interface IPlayer{
		public abstract boolean   isLoaded();
		public abstract String    getId();
		public abstract String    getUsername();
		public abstract CommonTask<?>   getLoadingTask();
	}
	
	public IPlayersSubsystem getPlayersSubsystem(){
		return null;
	}

	public interface IAchievementsSubsystem{
		public abstract boolean            isAchievementsLoaded();
		public abstract Hashtable<String, IAchievement>      getAllAchievementsAsHashtable();
		public abstract IAchievement[]          getAllAchievements();
		public abstract IAchievement        getAchievementWithId( String id );
		public abstract CommonTask<?>             getAchievementsLoadingTask();
		public abstract CommonTask<?>             getAchievementsUITask();
	}
	
	public static interface IAchievement{
		public static enum State{HIDDEN, REVEALED, UNLOCKED;}
		
		public abstract String  getId();
		public abstract String  getName();
		public abstract String  getDescription();
		public abstract int     getProgress();
		public abstract State   getState();
		public abstract CommonTask<?>   getUpdateTask();
		public abstract boolean isProgressive();
		public abstract boolean setUpdateState( State state );
		public abstract boolean setUpdateProgress( int progress );
	}
	
	public IAchievementsSubsystem getAchievementsSubsystem(){
		return null;
	}

	public interface ILeaderboardsSubsystem{
		public abstract boolean isLeaderboardsLoaded();
		public abstract CommonTask<?> getLeaderboardsLoadingTask();
		public abstract CommonTask<?> getLeaderboardsUITask();
		public abstract ILeaderboard getLeaderboardWithId(int index);
	}

	public static interface ILeaderboard{
		public static interface IScoreSubmitter{
			public abstract long             getSubmittedScore();
			public abstract boolean          isScoreSubmitted();
			public abstract boolean          isNewHighScore();
			public abstract CommonTask<?>          getTask();
			public abstract ILeaderboard     getLeaderboard();
		}

		public static interface IScoreRow{
			public abstract int    getCellsNumber();
			public abstract long   getPosition();
			public abstract String getPositionId();
			public abstract float  getCellValue( int column );
			public abstract String getCellAsString( int column );
			public abstract IPlayer   getPositionPlayer();
			public abstract String getPositionName();
		}

		public static interface IScoresLoader{
			public static class Parameters{
				public static enum Span{
					ALL_TIME, MONTHLY, WEEKLY, DAILY;
				}

				public static enum Scope{
					PUBLIC, FRIENDS;
				}
				
				/**
				 * Loaders start with all-time public scores until setParameters supplies other
				 * values.
				 */
				public Scope mScope = Scope.PUBLIC;
				public Span  mSpan  = Span.ALL_TIME;
			}

			public abstract CommonTask<?>          getTask();
			public abstract boolean          areScoreRowsLoaded();
			public abstract IScoreRow[]      getLoadedScoreRows();
			public abstract ILeaderboard     getLeaderboard();
			public abstract void             setParameters( Parameters parameters );
			public abstract Parameters       getParameters();
		}
		
		public abstract int                 getId();
		public abstract String              getName();
		public abstract IScoreSubmitter           submitScore( long score );
		public abstract IScoresLoader      getTopRowsRange( int range );
		public abstract IScoresLoader      getScoreRowAtPosition( int position );
		public abstract IScoresLoader      getScoreRowOfPlayerWithId( String playerId );
		public abstract IScoresLoader      getCurrentPlayerScoreRow();
		public abstract IScoresLoader      getCurrentPlayerNeighbourRows( int range );
		public abstract IScoresLoader      getScoreRowRange( int startPosition, int endPosition );
	}
	
	public ILeaderboardsSubsystem getLeaderboardsSubsystem(){
		return null;
	}
}
