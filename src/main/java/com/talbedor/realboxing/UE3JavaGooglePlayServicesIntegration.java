/*
 * Connects the game's native side to a Google Play Services wrapper. Public methods called by the
 * game start sign-in, achievement, leaderboard and multiplayer work. Nested CallbacksListener
 * subclasses hear when the resulting tasks end and report back through javaApp's NativeCallback_
 * methods. initialise must run first, because it builds the services object held in static fields
 * and creates the shared listeners that later calls attach. Sign-in runs as a chain: an update
 * task, then signIn, then loading of achievements and leaderboards. Leaderboard reads and writes
 * start one task per column and share one counting listener, which answers native code once its
 * pending count falls to zero.
 */
package com.talbedor.realboxing;

import android.content.Intent;

import com.talbedor.realboxing.CommonTask.CallbacksListener;
import com.talbedor.realboxing.GooglePlayServices.IAchievement;
import com.talbedor.realboxing.GooglePlayServices.ILeaderboard;
import com.talbedor.realboxing.GooglePlayServices.ILeaderboard.IScoreRow;
import com.talbedor.realboxing.GooglePlayServices.ILeaderboard.IScoreSubmitter;
import com.talbedor.realboxing.GooglePlayServices.ILeaderboard.IScoresLoader;

import java.util.ArrayList;

/*
 * Google Play Services Integration with UE3
 */
public class UE3JavaGooglePlayServicesIntegration
{

	/**
	 * Activity that supplies resources, the UI thread and every NativeCallback_ entry point; set
	 * once in the constructor.
	 */
	private UE3JavaApp		javaApp									= null;
	
	/** This is what we use internally to call Google Play Services API's. */
	private static GooglePlayServices		mGooglePlayServices				= null;
	/**
	 * These listeners are static so that static nested classes such as SignInUpdateCallback can
	 * attach them; all of them are null until initialise creates them.
	 */
	private static SignInCallback			mSignInCallback					= null;
	private static SignOutCallback			mSignOutCallback				= null;
	private static ManualSignInCallback		mManualSignInCallback			= null;
	private static ManualSignOutCallback	mManualSignOutCallback			= null;
	private static SignInUpdateCallback		mSignInUpdateCallback			= null;
	private static SignInUpdateSubsystemsCallback	mSignInUpdateSubsystemsCallback	= null;
	private static AchievementsUIClosedCallbackListener mAchievementsUIClosedCallbackListener	= null;
	private static LeaderboardsUIClosedCallbackListener	mLeaderboardsUIClosedCallbackListener	= null;
	/**
	 * In the shown code it is written only by ReadFriendsCallback, which clears it on success,
	 * failure and cancel alike.
	 */
	private boolean								mLoadingFriendsListInProgress	= false;
	/**
	 * The same object as mGooglePlayServices, cast in initialise; every multiplayer call goes
	 * through its mMultiplayer member.
	 */
	public GooglePlayServices5				mGooglePlayServices5			= null;
	
	// Constructors
	public UE3JavaGooglePlayServicesIntegration(UE3JavaApp app)
	{
		javaApp = app;
	}

	/**
	 * Work is posted to the UI thread, so sign-out begins after this method returns; the manual
	 * listener turns automatic login off as soon as the task starts.
	 */
	public void SignOut()
	{
		javaApp.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				// The sign-out task stays finished after a run; clearing it lets the manual
				// listener attach, as beginUserInitiatedSignIn does for the manual sign-in.
				mGooglePlayServices.getSignInSubsystem().getSignOutTask().clear();
				mGooglePlayServices.getSignInSubsystem().getSignOutTask().addCallbackListener(mManualSignOutCallback, false);
				mGooglePlayServices.getSignInSubsystem().signOut();
			}
		});
	}

	/**
	 * Returns true once checkInvitationId passes and the accept has been posted to the UI thread,
	 * so true means scheduled, not yet accepted; with no pending invitation nothing is posted and
	 * false is returned.
	 */
	public boolean acceptPendingGameInvite()
	{
		boolean ret = false;
		if (mGooglePlayServices5.mMultiplayer.checkInvitationId())
		{
			javaApp.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mGooglePlayServices5.mMultiplayer.acceptPendingGameInvite();
				}
			});
			ret = true;
		}
		return ret;
	}

	/**
	 * Starts the sign-in chain on the UI thread. The update task runs first, and only when it
	 * succeeds does SignInUpdateCallback attach its listeners and call signIn; a failed update
	 * reports sign-in failure to native code.
	 */
	public void beginUserInitiatedSignIn()
	{
		javaApp.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mGooglePlayServices.getUpdaterSubsystem().getUpdateTask().addCallbackListener(mSignInUpdateCallback, false);
				mGooglePlayServices.getUpdaterSubsystem().getUpdateTask().start();
			}
		});
	}

	public boolean checkPlayServices()
	{
		// true- Google Play Services installed with ok version on device,
		// otherwise false
		return mGooglePlayServices.isAvailable();
	}

	/**
	 * Same pattern as acceptPendingGameInvite: false when checkInvitationId fails, otherwise the
	 * decline is posted and true is returned at once.
	 */
	public boolean declineRoomInvitation()
	{
		boolean ret = false;
		if (mGooglePlayServices5.mMultiplayer.checkInvitationId())
		{
			javaApp.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					mGooglePlayServices5.mMultiplayer.declineRoomInvitation();
				}
			});

			ret = true;
		}
		return ret;
	}

	// Description about achievement
	public class AchievementDetails
	{
		/**
		 * One-based: the constructor adds one to the resource index, which matches
		 * unlockAchievement subtracting one. Index 0 in R.array.achievement_ids becomes id 1.
		 */
		public int mId = -1; // Achievement ID in game
		public String mName = ""; // localized Achievement Name
		public String mDescription = ""; // Achievement String
		public boolean mIsHidden = false; // if isHidden true UE show
											// mDescription, else blank line
		public boolean mIsUnlocked = false;

		AchievementDetails (int id, String name, String description,
				boolean isHidden, boolean isUnlocked)
		{
			mId = id + 1;
			mName = name;
			mDescription = description;
			mIsHidden = isHidden;
			mIsUnlocked = isUnlocked;
		}
	}
	
	/**
	 * Returns AchievementDetails sized to R.array.achievement_ids once any achievement has loaded
	 * (empty before), in resource order, with null slots for ids that did not load.
	 */
	public Object [] getAchievementsDetails()
	{
		// Array of defined localized achievement identifiers. 
		IAchievement [] loadedAchievements =  mGooglePlayServices.getAchievementsSubsystem().getAllAchievements();
		String [] achievementIDs = javaApp.getResources().getStringArray(R.array.achievement_ids);
		
		IAchievement [] achievements = new IAchievement[achievementIDs.length];
		
		// Places each loaded achievement in the slot of its id in the resource array. Example: ids
		// [a, b, c] with loaded [c, a] give [a, null, c]. The break stops at the first matching
		// slot, so a repeated resource id fills only its first slot.
		for (int i = 0; i < loadedAchievements.length; i++)
			for (int j = 0; j < achievementIDs.length; j++)	
				if (loadedAchievements[i].getId().equals(achievementIDs[j]))
			{
					achievements[j] = loadedAchievements[i];									
					break;
			}
	

		AchievementDetails [] arrayAchievementDetails =  new AchievementDetails[loadedAchievements.length == 0 ? 0 : achievementIDs.length];
		
		for (int i = 0; i < achievements.length; i++)		
			if (achievements[i] != null)
				try
				{
					// Slot i becomes mId i + 1, so the example above yields details with ids 1 and
					// 3 and a null at index 1. HIDDEN and UNLOCKED are read from one getState
					// value, so at most one of the two flags is true.
					arrayAchievementDetails[i] = new AchievementDetails(i, achievements[i].getName(), achievements[i].getDescription(), achievements[i].getState() == IAchievement.State.HIDDEN, achievements[i].getState() == IAchievement.State.UNLOCKED);														
				}
				catch(Exception e)
				{
					// An exception from any achievement getter discards the partial array and
					// returns null, so callers must handle null as well as the empty array.
					Logger.LogOut("GPS getAchievementsDetails()  " + e);
					return null;
				}

		return arrayAchievementDetails;
	}

	public byte[] getCachedAvatar(String playerId, int iconSize)
	{
		return null;
	}

	public String getCurrentOpponentId()
	{
		return mGooglePlayServices5.mMultiplayer.getCurrentOpponentId();
	}

	public String getCurrentPlayerId()
	{
		return mGooglePlayServices.getPlayersSubsystem().getCurrentPlayer().getId();
	}

	// username of the current logged in player
	public String getCurrentPlayerName()
	{
		return mGooglePlayServices.getPlayersSubsystem().getCurrentPlayer().getUsername();
	}

	public static class Friend
	{
		public String mId = "";
		public String mNick = "";

		Friend(String id, String nick)
		{
			mId = id;
			mNick = nick;
		}
	}
	
	public Object [] getFriends()
	{
		return new Friend[0]; 
	}

	public int getGameVariant()
	{
		return javaApp.NativeCallback_GooglePlayGetGameVariant();
	}

	/**
	 * Must run before any other method: it fills every static field and mGooglePlayServices5,
	 * which the other methods dereference directly.
	 */
	public void initialise()
	{		
			GooglePlayServices5.Factory	factory = new GooglePlayServices5.Factory();
			factory.setActivity(javaApp);
			String [] leaderboardIDs = javaApp.getResources().getStringArray(R.array.leaderboard_ids);
			
			// Each enum ordinal from 0 to 5 is configured with the leaderboard_ids entry at the
			// same index. The array therefore needs at least six entries, or this loop throws
			// ArrayIndexOutOfBoundsException.
			LeaderboardIntegrationId[] enumValues = LeaderboardIntegrationId.values();
			for (LeaderboardIntegrationId enumValue : enumValues)
			{
				int intEnumValue = enumValue.ordinal();
				factory.setLeaderboardConfiguration(intEnumValue, leaderboardIDs[intEnumValue]);
			}
			mGooglePlayServices = factory.build();
			mGooglePlayServices5 = (GooglePlayServices5) mGooglePlayServices;
			new GooglePlayServices5Multiplayer(mGooglePlayServices5, this);
			mSignInCallback = new SignInCallback(javaApp);
			mSignOutCallback = new SignOutCallback(javaApp);
			mManualSignInCallback = new ManualSignInCallback(javaApp);
			mManualSignOutCallback = new ManualSignOutCallback(javaApp);
			mSignInUpdateCallback = new SignInUpdateCallback(javaApp, mGooglePlayServices);
			mSignInUpdateSubsystemsCallback = new SignInUpdateSubsystemsCallback(javaApp, mGooglePlayServices, this);
			mAchievementsUIClosedCallbackListener = new AchievementsUIClosedCallbackListener(javaApp, mGooglePlayServices);
			mLeaderboardsUIClosedCallbackListener = new LeaderboardsUIClosedCallbackListener(javaApp, mGooglePlayServices);
			// These listeners are attached once, here, with true, while request-scoped listeners
			// elsewhere pass false; sign-in and sign-out results reach native code through these.
			mGooglePlayServices.getSignInSubsystem().getSignInTask().addCallbackListener(mSignInCallback, true);
			mGooglePlayServices.getSignInSubsystem().getSignOutTask().addCallbackListener(mSignOutCallback, true);
			mGooglePlayServices.getAchievementsSubsystem().getAchievementsUITask().addCallbackListener(mAchievementsUIClosedCallbackListener, true);
			mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardsUITask().addCallbackListener(mLeaderboardsUIClosedCallbackListener, true);
	}

	public boolean isNetResourceValid()
	{
		return mGooglePlayServices5.mMultiplayer.isNetResourceValid();
	}

	public boolean isSignedIn()
	{
		return mGooglePlayServices.getSignInSubsystem().isSignedIn();
	}

	/**
	 * Returns false and posts nothing when the network resource is invalid; otherwise the leave is
	 * posted to the UI thread and true is returned before it runs.
	 */
	public boolean leaveRoom()
	{
		boolean ret = false;
		if (mGooglePlayServices5.mMultiplayer.isNetResourceValid())
		{
			javaApp.runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					mGooglePlayServices5.mMultiplayer.leaveRoom();
				}
			});
			ret = true;
		}
		return ret;
	}

	/**
	 * Forwards the result to the core services first and then to multiplayer, so both see the same
	 * request code.
	 */
	public void onActivityResult(int requestCode, int responseCode, Intent intent)
	{
		mGooglePlayServices.onActivityResult(requestCode, responseCode, intent);
		mGooglePlayServices5.mMultiplayer.onActivityResult(requestCode, responseCode, intent);
	}	
	
	public void onAvatarDownloaded(boolean success, String localPath)
	{
		javaApp.NativeCallback_GooglePlayonAvatarDownloaded(success, localPath);
	}
	


	public void onConnectionMysteriouslyLost()
	{
		javaApp.NativeCallback_GooglePlayOnConnectionMysteriouslyLost();
	}



	public void onInvitationAccepted()
	{
		javaApp.NativeCallback_GooglePlayOnGameInviteAccepted();
	}

	public void onInvitationReceived(String inviterName)
	{
		javaApp.NativeCallback_GooglePlayOnReceivedGameInvite(inviterName);
	}

	public void onLeaveRoom(boolean success)
	{

		javaApp.NativeCallback_GooglePlayOnLeaveRoom(success);
		
	}

	public void onLeftRoom(boolean success)
	{
		javaApp.NativeCallback_GooglePlayOnLeftRoom(success);
	}

	public void onOpponentLeftGame()
	{
		javaApp.NativeCallback_GooglePlayOnOpponentLeftGame();
	}

	/**
	 * Pause and stop reach both the core services and multiplayer, while start and resume reach
	 * only the core services.
	 */
	public void onPause()
	{

		mGooglePlayServices.onApplicationPause();
		mGooglePlayServices5.mMultiplayer.onApplicationPause();
		
	}

	public void onRealTimeMessageReceived(byte[] message)
	{
		javaApp.NativeCallback_GooglePlayOnRealTimeMessageReceived(message);
	}

	public void onResume()
	{		

		mGooglePlayServices.onApplicationResume();
	}

	public void onRoomConnected(boolean success, boolean youAreHost)
	{
		javaApp.NativeCallback_GooglePlayOnRoomConnected(success, youAreHost);
	}

	public void onRoomCreated(boolean success)
	{
		javaApp.NativeCallback_GooglePlayOnRoomCreated(success);
	}

	public void onShowInviteUIComplete(int resultCode)
	{
		javaApp.NativeCallback_GooglePlayOnShowInviteUIComplete(resultCode);
	}

	public void onStart()
	{
		mGooglePlayServices.onApplicationStart();
	}

	public void onStop()
	{
		mGooglePlayServices.onApplicationStop();
		mGooglePlayServices5.mMultiplayer.onApplicationStop();
	}
	
	
	/**
	 * Posted to the UI thread. A fresh ReadAchievementsCallback is attached before start, so it
	 * reports true or false to native code for this load. SignInUpdateSubsystemsCallback also
	 * calls this after sign-in.
	 */
	public void readAchievements()
	{
		javaApp.runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				mGooglePlayServices.getAchievementsSubsystem().getAchievementsLoadingTask().addCallbackListener(new ReadAchievementsCallback(javaApp), false);
				mGooglePlayServices.getAchievementsSubsystem().getAchievementsLoadingTask().start();
			}
		});
	}

	public void readFriendsList()
	{

	}

	/**
	 * Second stage of a player stats read. For each column i whose cell i holds a positive score,
	 * it loads the current player's score row, and the listener then raises that column's cells to
	 * the loaded value. columns[i] pairs with arrayCells.get(i) by position. The listener copies
	 * the lists, but the copies hold the caller's OnlineStatsColumn objects, so mScore changes
	 * show through.
	 */
	public boolean readOnlineScoreStats(int [] columns, int sortby, ArrayList<OnlineStatsRow> arrayRowLabels, ArrayList<OnlineStatsColumn> arrayCells)
	{		
		ReadOnlineScoreCallbackListener finishedCallback =  new ReadOnlineScoreCallbackListener(javaApp, sortby,  arrayRowLabels, arrayCells, mGooglePlayServices.getPlayersSubsystem().getCurrentPlayer().getId());
		Logger.LogOut("GPS SCORE START ");
		for (int i = 0; i < columns.length; i++)
		{
			// Column numbers are one-based; subtracting one gives the zero-based ids configured
			// from LeaderboardIntegrationId ordinals in initialise, so column 1 is EUROPE and
			// column 6 is GLOBAL.
			ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[i] - 1);
			if (leaderboard != null)
			{
				
				if (i < arrayCells.size())
				{					
					// Cells with a zero or negative score start no loader, so their values reach
					// native code unchanged.
					if (arrayCells.get(i).mScore > 0)
					{
						Logger.LogOut("GPS SCORE START NEW " + i + " leaderboard name " + leaderboard.getName());						
						IScoresLoader loader =  leaderboard.getCurrentPlayerScoreRow();
						// A loader is recorded and started only when addCallbackListener returns
						// true; the listener counts it in onListenerAdded.
						if (loader.getTask().addCallbackListener(finishedCallback) )
						{
							IScoresLoader.Parameters parameters = new IScoresLoader.Parameters();
							finishedCallback.addScoreLoader(loader);
							loader.setParameters(parameters);
							loader.getTask().start();
						}
					}
				}
				else
					Logger.LogOut("GPS SCORE START - PROBLEM WITH COUNTER !!!!");
			}							
		}

		// With no loader started (no positive cell or no leaderboard) the listener reports the
		// cells as they are, so native code still gets its callback.
		if (finishedCallback.mScoresLoaderList.isEmpty())
			finishedCallback.onFinished(null);

		// Always returns true; results arrive through native callbacks.
		return true;
	}

	/**
	 * First stage of a player stats read: loads the current player's neighbour rows (2) from each
	 * column's leaderboard. The listener keeps only the current player's rows. Because it holds
	 * the column list, it passes the rows and cells to readOnlineScoreStats instead of answering
	 * native code, unless no row was found.
	 */
	public boolean readOnlineStats(int [] leaderboardsIDs, int sortby)
	{
		ReadOnlineStatsCallbackListener finishedCallback =  new ReadOnlineStatsCallbackListener(javaApp, leaderboardsIDs, sortby, mGooglePlayServices.getPlayersSubsystem().getCurrentPlayer().getId());
		Logger.LogOut("GPS readOnlineStats Start");
		for (int i = 0; i < leaderboardsIDs.length; i++)
		{
			ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(leaderboardsIDs[i] - 1);			
			if (leaderboard != null)
			{
	
				Logger.LogOut("GPS readOnlineStats OLD " + i + " leaderboard name " + leaderboard.getName());					
				IScoresLoader loader = leaderboard.getCurrentPlayerNeighbourRows(2);
				if (loader.getTask().addCallbackListener(finishedCallback)) 
				{
					IScoresLoader.Parameters parameters = new IScoresLoader.Parameters();
					finishedCallback.addScoreLoader(loader);
					loader.setParameters(parameters);
					loader.getTask().start();
				}
			}		
		}
		
		return true;
	}
	
	/**
	 * Loads up to 25 top rows per column, so a range of 40 loads 25. An empty player id keeps
	 * every row, and without a column list the listener answers native code itself.
	 */
	public boolean readOnlineStatsByRank(int [] columns, int rank, int range, int sortby)
	{
		ReadOnlineStatsCallbackListener finishedCallback =  new ReadOnlineStatsCallbackListener(javaApp, sortby, "");

		for (int i = 0; i < columns.length; i++)
		{
			ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[i] - 1);
			if (leaderboard != null)
			{
			
				IScoresLoader loader =  leaderboard.getTopRowsRange(range > 25 ? 25 : range);
				if (loader.getTask().addCallbackListener(finishedCallback))
				{
					IScoresLoader.Parameters parameters = new IScoresLoader.Parameters();
					finishedCallback.addScoreLoader(loader);
					loader.setParameters(parameters);
					loader.getTask().start();
				}							
			}
		}

		return true;
	}

	public boolean readOnlineStatsByRankAroundPlayer(int [] columns, int sortby, int range)
	{
		// range is capped at 25
		ReadOnlineStatsCallbackListener finishedCallback =  new ReadOnlineStatsCallbackListener(javaApp, sortby, "");
		
		
		for (int i = 0; i < columns.length; i++)
		{
			ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[i] - 1);
			if (leaderboard != null)
			{
				// Loads neighbour rows around the current player with range capped at 25, so 30
				// becomes 25 and 10 stays 10.
				IScoresLoader loader = leaderboard.getCurrentPlayerNeighbourRows(range > 25  ? 25 : range);
				if (loader.getTask().addCallbackListener(finishedCallback)) 
				{
					IScoresLoader.Parameters parameters = new IScoresLoader.Parameters();
					finishedCallback.addScoreLoader(loader);
					loader.setParameters(parameters);
					loader.getTask().start();
				}
			}		
		}

		return true;
	}

	/**
	 * Like readOnlineStatsByRank with a fixed range of 25, except that the parameters switch the
	 * scope to FRIENDS before each loader starts.
	 */
	public boolean readOnlineStatsForFriends(int [] columns, int sortby)
	{
		ReadOnlineStatsCallbackListener finishedCallback =  new ReadOnlineStatsCallbackListener(javaApp, sortby, "");
		
		for (int i = 0; i < columns.length; i++)
		{
			ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[i] - 1);
			if (leaderboard != null)
			{
				
				IScoresLoader loader = leaderboard.getTopRowsRange(25);				
				if (loader.getTask().addCallbackListener(finishedCallback))
				{
					IScoresLoader.Parameters parameters = new IScoresLoader.Parameters();
					finishedCallback.addScoreLoader(loader);
					parameters.mScope = IScoresLoader.Parameters.Scope.FRIENDS;
					loader.setParameters(parameters);
					loader.getTask().start();
				}							
			}
		}
		return true;
	}

	// Reports the player's avatar as downloaded, passing the player id back

	public void requestAvatar(final String playerId)
	{
		// Avatars are not downloaded; report success after a 100ms delay
		javaApp.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
				}
				// The player id is passed as the localPath argument, so native code receives the
				// id rather than a file path.
				javaApp.NativeCallback_GooglePlayonAvatarDownloaded(true, playerId);
			}
		});
	}

	/**
	 * Queued through javaApp.handler rather than runOnUiThread, and returns true at once, so true
	 * means queued, not sent.
	 */
	public boolean sendUnreliableRealTimeData(final byte[] message)
	{
		javaApp.handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				mGooglePlayServices5.mMultiplayer.sendUnreliableRealTimeData(message);				
			}
		});		
		return true;
	}
	
	/**
	 * Starts the task on the calling thread, unlike the multiplayer UIs. When the task finishes,
	 * the listener from initialise turns automatic login off if the player is no longer signed in.
	 */
	public void showAchievementsUI()
	{		
		mGooglePlayServices.getAchievementsSubsystem().getAchievementsUITask().start();
	}

	/**
	 * When this UI closes, the listener from initialise reports completion to native code and then
	 * turns automatic login off if the player is signed out.
	 */
	public void showAllLeaderboardsUI()
	{	
		mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardsUITask().start();
	}

	/**
	 * Always returns true; the invitation box opens later on the UI thread.
	 */
	public boolean showInvitationBoxUI()
	{
		javaApp.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mGooglePlayServices5.mMultiplayer.showInvitationBoxUI();				
			}
		});		
		return true;
	}

	public void showInviteUI(final int minOpponents, final int maxOpponents)
	{	
		javaApp.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				mGooglePlayServices5.mMultiplayer.showInviteUI(minOpponents , maxOpponents);	
			}
		});		
	}

	public void showMatchmakingUI(final int minOpponents, final int maxOpponents, final int gameVariant, final long exclusiveBitMask)
	{ 		
		javaApp.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{				
				mGooglePlayServices5.mMultiplayer.showMatchmakingUI(minOpponents , maxOpponents, gameVariant, exclusiveBitMask);	
			}
		});		
	}
	
	/**
	 * index is one-based: index 1 selects achievement_ids[0], matching the ids handed out by
	 * getAchievementsDetails. An index of 0 throws ArrayIndexOutOfBoundsException.
	 */
	public void unlockAchievement(int index, float percentComplete)
	{
		String [] achievementIDs = javaApp.getResources().getStringArray(R.array.achievement_ids);	
		IAchievement achievement = mGooglePlayServices.getAchievementsSubsystem().getAchievementWithId(achievementIDs[index - 1]);
		// The update task runs only when the achievement has loaded and the state change was
		// accepted; otherwise no callback reaches native code.
		if(achievement != null && achievement.setUpdateState(IAchievement.State.UNLOCKED))
		{
			achievement.getUpdateTask().addCallbackListener(new UpdateAchievementCallback(javaApp), false);
			achievement.getUpdateTask().start();			
		}
	}
	
	/**
	 * Submits score[i] for each column that resolves, then submits the best of those scores to one
	 * more leaderboard. All submissions share one listener, which answers native code once. score
	 * must be at least as long as columns, and columns must not be empty, because its last element
	 * is read after the loop.
	 */
	public boolean writeOnlineStats(int [] columns, long [] score)
	{

		WriteOnlineStatsCallbackListener finishedCallback =  new WriteOnlineStatsCallbackListener(javaApp);		
		
		// bestScore tracks the highest score, starting at 0. Scores 120, 300 and 90 give 300, and
		// only negative scores leave it at 0.
		long bestScore = 0;	
		for (int i = 0; i < columns.length; i++)
		{
			ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[i] - 1);
			if (leaderboard != null)
			{
				Logger.LogOut("GPS writeOnlineStats " + columns[i] + " " + score[i] + " " + mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[i] - 1));
				IScoreSubmitter scoreSubmitter = leaderboard.submitScore(score[i]);			
				// Only columns whose leaderboard resolves count toward bestScore; the score of an
				// unresolved column is skipped.
				if (bestScore <= score[i]) 
					bestScore = score[i];
				
				if (scoreSubmitter.getTask().addCallbackListener(finishedCallback)) 
				{
					finishedCallback.addScoreSubmitter(scoreSubmitter);
					scoreSubmitter.getTask().start();
				}
			}
		}
		// submit the best of the scores to the leaderboard after the last column
		ILeaderboard leaderboard = mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardWithId(columns[columns.length - 1]);
		if (leaderboard != null)
		{
			
			// Shares finishedCallback, so native code hears one result covering the per-column
			// submissions and this one; any failure makes that result false.
			IScoreSubmitter scoreSubmitter = leaderboard.submitScore(bestScore);			
			if (scoreSubmitter.getTask().addCallbackListener(finishedCallback)) {
				finishedCallback.addScoreSubmitter(scoreSubmitter);
				scoreSubmitter.getTask().start();
			}
			Logger.LogOut("GPS writeOnlineStats End ");
		}
		return true;
	}
	
	/**
	 * One player row of a leaderboard: id, display name and rank. The rank is -1 unless the row
	 * was taken from the sort column.
	 */
	public static class OnlineStatsRow
	{
		public String mPlayerId;
		public long mRank;
		public String mNickName;
		
		public OnlineStatsRow(String playerId, long rank, String nickName)
		{
			mPlayerId = playerId;					
			mRank = rank;
			mNickName = nickName;
		}

		
	}
	
	/**
	 * One score cell: its one-based column (leaderboard id plus one), the score from cell value 0,
	 * and the index of its player's row in the row list, which is -1 until assigned. Several cells
	 * can point at one row, one for each column the player appears in.
	 */
	public static class OnlineStatsColumn
	{

		public int mColumnNo;
		public long mScore;
		//Indexes[arrayRowLabels] - data not should be in sequence in arrayCells
		public int mOnlineStatsRowInd;
		
		public OnlineStatsColumn(int columnNo, long score, int rowLabelIndex)
		{
			mColumnNo = columnNo;
			mScore = score;
			mOnlineStatsRowInd = rowLabelIndex;
		}

		
	}
	
	/**
	 * Runs when the achievements UI task finishes. If the player is no longer signed in, it tells
	 * native code to stop automatic login; nothing is reported when getSignInSubsystem returns
	 * null.
	 */
	private static class AchievementsUIClosedCallbackListener extends CallbacksListener
	{
		private UE3JavaApp javaApp = null;
		private GooglePlayServices mGooglePlayServices = null;
		
		public AchievementsUIClosedCallbackListener(UE3JavaApp _javaApp, GooglePlayServices _gps)
		{
			javaApp = _javaApp;
			mGooglePlayServices = _gps;
		}
		
		@Override
		public void onFinished(CommonTask task)
		{
	
			if (mGooglePlayServices.getSignInSubsystem() != null)
			{
			   if (!mGooglePlayServices.getSignInSubsystem().isSignedIn())
					 javaApp.NativeCallback_GooglePlaySetAutomaticLoginEnabled(false);
			}	
		}
	}
	
	/**
	 * Ordinals 0 to 5 are the leaderboard ids configured in initialise. The order fixes which
	 * leaderboard_ids entry each value uses, so reordering or inserting values remaps every
	 * column.
	 */
	enum  LeaderboardIntegrationId
	{
		EUROPE,
		NORTH_AMERICA,
		SOUTH_AMERICA,
		ASIA,
		REST_OF_THE_WORLD,
		GLOBAL
	}
	
	private static class LeaderboardsUIClosedCallbackListener extends CallbacksListener
	{
		private UE3JavaApp javaApp = null;
		private GooglePlayServices mGooglePlayServices = null;
		
		public LeaderboardsUIClosedCallbackListener(UE3JavaApp _javaApp, GooglePlayServices _gps)
		{
			javaApp = _javaApp;
			mGooglePlayServices = _gps;			
		}
		@Override
		public void onFinished(CommonTask task)
		{
			// Reported before the sign-in check, so native code hears that the UI closed even when
			// the sign-in subsystem is null.
			javaApp.NativeCallback_GooglePlayOnShowAllLeaderboardsUIComplete();
			
			if (mGooglePlayServices.getSignInSubsystem() != null)
			{
			   if (!mGooglePlayServices.getSignInSubsystem().isSignedIn())
					 javaApp.NativeCallback_GooglePlaySetAutomaticLoginEnabled(false);
			}
		}

	}
	
	/**
	 * Turns an achievements load into one boolean for native code; cancel and failure both give
	 * false.
	 */
	private static class ReadAchievementsCallback extends CallbacksListener
	{
	
		private UE3JavaApp javaApp = null;
		
		public ReadAchievementsCallback(UE3JavaApp _javaApp)
		{

			javaApp = _javaApp;
		}
	
		@Override
		public void onCancelled(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlayOnReadAchievementsComplete(false);
	
		}
	
		@Override
		public void onFailed(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlayOnReadAchievementsComplete(false);
		}
	
		@Override
		public void onSuccess(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlayOnReadAchievementsComplete(true);
		}
	}
	
	// Encapsulates results of an attempted friends list read.
	private static class ReadFriendsCallback extends CallbacksListener
	{

		/**
		 * The class is static and has no implicit outer reference, so the integration is passed in
		 * to let the callbacks clear its in-progress flag.
		 */
		private UE3JavaApp javaApp = null;
		private UE3JavaGooglePlayServicesIntegration mGooglePlayServicesIntegration = null;

		public ReadFriendsCallback(UE3JavaApp _javaApp, UE3JavaGooglePlayServicesIntegration integration)
		{
			javaApp = _javaApp;
			mGooglePlayServicesIntegration = integration;
		}

		@Override
		public void onCancelled(CommonTask task)
		{
			mGooglePlayServicesIntegration.mLoadingFriendsListInProgress = false;
			javaApp.NativeCallback_GooglePlayOnReadFriendsComplete(false);
		}

		@Override
		public void onFailed(CommonTask task)
		{
			mGooglePlayServicesIntegration.mLoadingFriendsListInProgress = false;
			javaApp.NativeCallback_GooglePlayOnReadFriendsComplete(false);			
		}

		@Override
		public void onSuccess(CommonTask task)
		{
			
			mGooglePlayServicesIntegration.mLoadingFriendsListInProgress = false;
			javaApp.NativeCallback_GooglePlayOnReadFriendsComplete(true);
		}
	}
	
	// Encapsulates results of an attempted Update
	private static class SignInUpdateCallback extends CallbacksListener
	{
		private UE3JavaApp javaApp = null;
	
		private GooglePlayServices mGooglePlayServices = null;
	
		public SignInUpdateCallback(UE3JavaApp _javaApp, GooglePlayServices _gps)
		{
			javaApp = _javaApp;
			mGooglePlayServices = _gps;
		}
	
		
		@Override
		public void onFailed(CommonTask task)
		{			
			javaApp.NativeCallback_GooglePlayOnSignInFailed();
		}
	
		/**
		 * Only a successful update leads to signIn. Both listeners are added before signIn so they
		 * can receive the task's start, where ManualSignInCallback enables automatic login. The
		 * sign-in result itself reaches native code through the listener attached in initialise.
		 */
		@Override
		public void onSuccess(CommonTask task)
		{			
			mGooglePlayServices.getSignInSubsystem().getSignInTask().addCallbackListener(mSignInUpdateSubsystemsCallback, false);
			mGooglePlayServices.getSignInSubsystem().getSignInTask().addCallbackListener(mManualSignInCallback, false);
			mGooglePlayServices.getSignInSubsystem().signIn();
		}
	}
	
	// Loads achievements and leaderboards after a successful sign in.
	private static class SignInUpdateSubsystemsCallback extends CallbacksListener
	{
		private UE3JavaApp javaApp = null;
	
		private GooglePlayServices mGooglePlayServices = null;
		private UE3JavaGooglePlayServicesIntegration mGooglePlayServicesIntegration = null;
	
		public SignInUpdateSubsystemsCallback(UE3JavaApp _javaApp, GooglePlayServices _gps, UE3JavaGooglePlayServicesIntegration integration)
		{
			javaApp = _javaApp;
			mGooglePlayServices = _gps;
			mGooglePlayServicesIntegration = integration;
		}
	
		@Override
		public void onSuccess(CommonTask task)
		{		 			
			// Achievements load only when that subsystem is installed and not yet loaded, so a
			// second sign-in after a load does not reload them. Leaderboards follow the same rule
			// but start their loading task directly, with no native callback.
			if (mGooglePlayServices.isSubsystemInstalled(GooglePlayServices.SubsystemType.ACHIEVEMENTS) &&
					(!mGooglePlayServices.getAchievementsSubsystem().isAchievementsLoaded()))
			{
				mGooglePlayServicesIntegration.readAchievements();
			}			
			
			// update leaderboard
			if (mGooglePlayServices.isSubsystemInstalled(GooglePlayServices.SubsystemType.LEADERBOARDS) 
					&& !mGooglePlayServices.getLeaderboardsSubsystem().isLeaderboardsLoaded())
			{
				mGooglePlayServices.getLeaderboardsSubsystem().getLeaderboardsLoadingTask().start();				
			}			
		}
	}
	
	// Encapsulates results of a user initiated sign out request.
	private static class ManualSignOutCallback extends CallbacksListener
	{

		private UE3JavaApp javaApp = null;
		
		public ManualSignOutCallback(UE3JavaApp _javaApp)
		{	
			javaApp = _javaApp;		
		}

		/**
		 * Fires when the sign-out task starts, so automatic login is off before sign-out
		 * completes.
		 */
		@Override		
		public void onStarted(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlaySetAutomaticLoginEnabled(false);
		}		
	}
	
	// Encapsulates results of a user initiated sign in request. It only switches automatic login;
	// the result itself reaches native code once, through SignInCallback.
	private static class ManualSignInCallback extends CallbacksListener
	{

		private UE3JavaApp javaApp = null;
		
		public ManualSignInCallback(UE3JavaApp _javaApp)
		{	
			javaApp = _javaApp;		
		}

		@Override
		public void onCancelled(CommonTask task)
		{
			// A cancelled manual sign-in turns automatic login off.
			javaApp.NativeCallback_GooglePlaySetAutomaticLoginEnabled(false);	
			Logger.LogOut("ManualSignInCallBack onCancelled");
			
		}

		@Override
		public void onFailed(CommonTask task)
		{
			Logger.LogOut("SignInCallBack onFailed");
		}

		/**
		 * A started manual sign-in turns automatic login on; a later cancel turns it off again.
		 */
		@Override
		public void onStarted(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlaySetAutomaticLoginEnabled(true);		
		}
		
		@Override
		public void onSuccess(CommonTask task)
		{						
			Logger.LogOut("ManualSignInCallBack onSuccess");
		}

	
	}
	
	
	// Encapsulates results of an attempted sign out request.
	
	private static class SignOutCallback extends CallbacksListener
	{
		private UE3JavaApp javaApp = null;
		
		public SignOutCallback(UE3JavaApp _javaApp)
		{
			javaApp = _javaApp;
		}
		
		/**
		 * Only success is reported; a failed or cancelled sign-out sends nothing to native code.
		 */
		@Override		
		public void onSuccess(CommonTask task)
		{			
			javaApp.NativeCallback_GooglePlayOnSignOutComplete();
		}		
	}

	
	// Encapsulates results of an attempted sign in request.
	private static class SignInCallback  extends CallbacksListener
	{

		private UE3JavaApp javaApp = null;
		
		public SignInCallback(UE3JavaApp _javaApp)
		{		
			javaApp = _javaApp;		
		}		
		@Override
		public void onCancelled(CommonTask task)
		{			
			Logger.LogOut("SignInCallBack onCancelled");
			javaApp.NativeCallback_GooglePlayOnSignInCancelled();			
		}

		@Override
		public void onFailed(CommonTask task)
		{
			Logger.LogOut("SignInCallBack onFailed");
			javaApp.NativeCallback_GooglePlayOnSignInFailed();			
		}

		@Override		
		public void onStarted(CommonTask task)
		{
			Logger.LogOut("SignInCallBack onStarted");
		}
		
		@Override
		public void onSuccess(CommonTask task)
		{			
			Logger.LogOut("SignInCallBack onSuccess");
			// Retries micro-transaction setup before native code learns that sign-in succeeded.
			javaApp.MicroTransactionsRetryInit();
			javaApp.NativeCallback_GooglePlayOnSignInSucceeded();			
		}		
	} 
	
	/**
	 * Maps an achievement update to one boolean for native code, false on cancel or failure;
	 * unlockAchievement attaches a fresh one for each unlock.
	 */
	private static class UpdateAchievementCallback extends CallbacksListener
	{

		private UE3JavaApp javaApp = null;
		
		public UpdateAchievementCallback(UE3JavaApp _javaApp)
		{
			javaApp = _javaApp;
		}
		
		@Override
		public void onCancelled(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlayOnAchievementUpdated(false);
		}
		
		@Override
		public void onFailed(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlayOnAchievementUpdated(false);
		}
		
		@Override
		public void onSuccess(CommonTask task)
		{
			javaApp.NativeCallback_GooglePlayOnAchievementUpdated(true);
		}
	}
	

	/**
	 * Reports once for a batch of submissions. mPendingTasks rises in onListenerAdded and falls in
	 * onFinished, and the native callback fires when it reaches zero or below. mAllSuccessful
	 * starts true, and any onFailed sets it false for the rest of the batch.
	 */
	public static class WriteOnlineStatsCallbackListener extends CallbacksListener
	{
		private UE3JavaApp javaApp = null;
		private int mPendingTasks = 0;
		private boolean mAllSuccessful = true;
		private ArrayList<IScoreSubmitter> mScoreSubmitterList = new ArrayList<IScoreSubmitter>();
		
		
		public WriteOnlineStatsCallbackListener(UE3JavaApp _javaApp)
		{
			javaApp = _javaApp;
		}
		
		public void addScoreSubmitter(IScoreSubmitter scoreSubmitter) 
		{
			mScoreSubmitterList.add(scoreSubmitter);
		}
		@Override
		public void onFailed(CommonTask task) 
		{           
		    mAllSuccessful = false;   
		}	
		@Override
        public void onFinished(CommonTask task) 
        {  
         
			mPendingTasks--;
			if (mPendingTasks <= 0) {
				// Only notify the game state after all leaderboard tasks have been satisfied.
					javaApp.NativeCallback_GooglePlayOnScoreSubmitted(mAllSuccessful);
			}
		}
		 
		@Override
		public void onListenerAdded(CommonTask task) {
			mPendingTasks++;
		}		
	}
	
	// Encapsulates results of an attempted leaderboard read request.
	public static class  ReadOnlineScoreCallbackListener extends CallbacksListener {

		/**
		 * Uses the same counting scheme as WriteOnlineStatsCallbackListener, but on the last
		 * finish it raises the given cells' scores from the loaded rows before reporting.
		 */
		private UE3JavaApp javaApp = null;				
		private int mPendingTasks = 0;
		private boolean mAllSuccessful = true;	
		private int mSortColumnId = -1;
		/**
		 * An empty string keeps every loaded row; otherwise only rows for this player id are used.
		 * readOnlineScoreStats passes the current player's id.
		 */
		private String mGetPlayerIdScores = "";
		private ArrayList<IScoresLoader> mScoresLoaderList = new ArrayList<IScoresLoader>(); 
		private  ArrayList<OnlineStatsRow> mArrayRowLabels = null;
		private ArrayList<OnlineStatsColumn> mArrayCells  = null;
		
		public ReadOnlineScoreCallbackListener(UE3JavaApp _javaApp, int sortColumnId, ArrayList<OnlineStatsRow> arrayRowLabels,ArrayList<OnlineStatsColumn> arrayCells, String getPlayerIdScores)
		{
			javaApp = _javaApp;
			mSortColumnId = sortColumnId;
			mGetPlayerIdScores = getPlayerIdScores;
			// Shallow copies: the lists are new, but the OnlineStatsRow and OnlineStatsColumn
			// objects in them are the caller's.
			mArrayRowLabels = new ArrayList<OnlineStatsRow>(arrayRowLabels);
			mArrayCells = new  ArrayList<OnlineStatsColumn> (arrayCells);						
		}

		public void addScoreLoader(IScoresLoader loader) 
		{		
			mScoresLoaderList.add(loader);
		}
		@Override
        public void onFailed(CommonTask task) 
        {           
             mAllSuccessful = false;
        }	
		@Override
        public void onFinished(CommonTask task) 
        {  
         
			mPendingTasks--;
			if (mPendingTasks <= 0) {
				// Only notify the game state after all leaderboard tasks have been satisfied.
											
					
					for (int cellIndex = 0; cellIndex < mArrayCells.size(); cellIndex++)
						Logger.LogOut("GPS onFinished SCORE START arrayCells mColumnNo " + mArrayCells.get(cellIndex).mColumnNo + " score " + mArrayCells.get(cellIndex).mScore );

					
					// Loaders are read in the order they were added. A loader with no rows marks
					// the whole result unsuccessful, but the others are still applied.
					for (IScoresLoader loader : mScoresLoaderList)
					{												
						if (loader.areScoreRowsLoaded())
						{								
							ILeaderboard leaderboard = loader.getLeaderboard();
							IScoreRow[] leaderboardRows = loader.getLoadedScoreRows();
							for (int i =0; i < leaderboardRows.length; i++)
							{
								if (mGetPlayerIdScores.equals("") || mGetPlayerIdScores.equals(leaderboardRows[i].getPositionPlayer().getId()) ) // "" - i want to get all results
								{
									Logger.LogOut("GPS onFinished  leaderboardRows i " + i + " " + leaderboardRows[i].getCellValue(0) + " Name " + leaderboardRows[i].getPositionPlayer().getUsername() );
									for (int column = 1; column < leaderboardRows[i].getCellsNumber(); column++)
										Logger.LogOut("GPS onFinished  zz  " + column + " " + leaderboardRows[i].getCellValue(column) + " Name " + leaderboardRows[i].getPositionPlayer().getUsername());
									
									// Only cell value 0 becomes the score; leaderboard.getId() + 1
									// turns the zero-based id back into the caller's column
									// number.
									OnlineStatsColumn newColumn = new OnlineStatsColumn(leaderboard.getId() + 1, (long) leaderboardRows[i].getCellValue(0), -1);												
									for (int j = 0; j <  mArrayCells.size(); j++)
									{												
										// Keeps the higher of the two values for every cell of
										// that column: a cell holding 120 becomes 300 after a
										// loaded 300, but stays 120 after a loaded 90.
										if (mArrayCells.get(j).mColumnNo  == newColumn.mColumnNo )
										{
											if (mArrayCells.get(j).mScore < newColumn.mScore)
												mArrayCells.get(j).mScore = newColumn.mScore;												
										}																	
									}
								}
							}										
						}
						else {
							mAllSuccessful = false;
						}
					}
					
					Logger.LogOut("GPS onFinished SCORE END " + mAllSuccessful);
					for (int cellIndex = 0; cellIndex < mArrayCells.size(); cellIndex++)
						Logger.LogOut("GPS onFinished SCORE END arrayCells mColumnNo " + mArrayCells.get(cellIndex).mColumnNo + " score " + mArrayCells.get(cellIndex).mScore );
					
											
					
					// Runs once per listener, including when readOnlineScoreStats calls
					// onFinished(null) with no loaders, which drops the count to -1.
					javaApp.NativeCallback_GooglePlayOnLeaderboardScoresLoaded(mArrayRowLabels.toArray(), mArrayCells.toArray(), mAllSuccessful);
			}
		}
		@Override
		public void onListenerAdded(CommonTask task) {
			mPendingTasks++;
		}		
	}
	
	/**
	 * Builds row labels and cells from the score rows of several leaderboards once every loader
	 * has finished, using the same pending-count scheme as the other listeners. With a column list
	 * and at least one row, it passes them to readOnlineScoreStats as a second stage instead of
	 * answering native code.
	 */
	public static class ReadOnlineStatsCallbackListener extends CallbacksListener
	{

		private UE3JavaApp javaApp = null;				
		private int mPendingTasks = 0;
		private boolean mAllSuccessful = true;
		private int mSortColumnId = -1;
		private String mGetPlayerIdScores = "";
		private ArrayList<IScoresLoader> mScoresLoaderList = new ArrayList<IScoresLoader>(); 
		/**
		 * Set only by the four-argument constructor; null means the result goes straight to native
		 * code.
		 */
		private int [] mColumnIds = null;
		
		public ReadOnlineStatsCallbackListener(UE3JavaApp _javaApp, int sortColumnId, String getPlayerIdScores)
		{
			javaApp = _javaApp;
			mSortColumnId = sortColumnId;
			mGetPlayerIdScores = getPlayerIdScores;
		}
		
		
		public ReadOnlineStatsCallbackListener(UE3JavaApp _javaApp, int[] columnsIds, int sortColumnId, String getPlayerIdScores)
		{
			javaApp = _javaApp;
			mSortColumnId = sortColumnId;
			mGetPlayerIdScores = getPlayerIdScores;
			mColumnIds = columnsIds;
		}

		
		public void addScoreLoader(IScoresLoader loader) 
		{		
			mScoresLoaderList.add(loader);
		}
		@Override
        public void onFailed(CommonTask task) 
        {           
             mAllSuccessful = false;
        }	
		@Override
        public void onFinished(CommonTask task) 
        {  
         
			mPendingTasks--;
			if (mPendingTasks <= 0) {
				// Only notify the game state after all leaderboard tasks have been satisfied.
							
					ArrayList<OnlineStatsRow> arrayRowLabels = new ArrayList<OnlineStatsRow>();										
					// Fresh lists for each report: every kept row adds one cell, and each distinct
					// player adds one row label.
					ArrayList<OnlineStatsColumn> arrayCells  = new ArrayList<OnlineStatsColumn> ();
					
					for (IScoresLoader loader : mScoresLoaderList)
					{												
						if (loader.areScoreRowsLoaded())
						{								
							ILeaderboard leaderboard = loader.getLeaderboard();
							IScoreRow[] leaderboardRows = loader.getLoadedScoreRows();
							for (int i =0; i < leaderboardRows.length; i++)
							{													
								
								if (mGetPlayerIdScores.equals("") || mGetPlayerIdScores.equals(leaderboardRows[i].getPositionPlayer().getId()) ) // "" - i want to get all results
								{
									
									OnlineStatsColumn newColumn = new OnlineStatsColumn(leaderboard.getId() + 1, (long) leaderboardRows[i].getCellValue(0), -1); 
										
									arrayCells.add(newColumn);
									
									// Searches existing rows by player id. When the loop ends
									// without a break, j equals the row count and a new row is
									// needed.
									int j = 0;
									for (;  j < arrayRowLabels.size(); j++)
									{							
										
										if (arrayRowLabels.get(j).mPlayerId.equals(leaderboardRows[i].getPositionPlayer().getId()))
										{
											newColumn.mOnlineStatsRowInd = j; 					
											// Rank comes only from the sort column. Example with
											// sort column 6: a player first seen in column 1 gets
											// rank -1, and their column 6 row later overwrites it
											// with that row's position.
											if (leaderboard.getId() + 1 ==  mSortColumnId)
											{
												arrayRowLabels.get(j).mRank = leaderboardRows[i].getPosition();
											}
											
											break;							
										}
										
									}
	
									
									if (j >= arrayRowLabels.size())
									{
										// A new row's rank is the position when this is the sort
										// column, otherwise -1; the cell then points at the row
										// just appended.
										OnlineStatsRow newRow = new OnlineStatsRow(leaderboardRows[i].getPositionPlayer().getId(), 
												((leaderboard.getId()  + 1) == mSortColumnId) ? leaderboardRows[i].getPosition() : -1, 
														leaderboardRows[i].getPositionPlayer().getUsername()); 						
										arrayRowLabels.add( newRow);
										
											
										newColumn.mOnlineStatsRowInd = arrayRowLabels.size() - 1; 
									}
								}
							}										
						}
						else {
							mAllSuccessful = false;
						}
					}
					
					Logger.LogOut("GPS onFinished Leaderboard END " + mAllSuccessful);
					for (int cellIndex = 0; cellIndex < arrayCells.size(); cellIndex++)
						Logger.LogOut("GPS onFinished Leaderboard END arrayCells mColumnNo " + arrayCells.get(cellIndex).mColumnNo + " score " + arrayCells.get(cellIndex).mScore );
					
					// A player-filtered read from readOnlineStats that found rows goes on to a
					// score read with the same columns and sortby. Every other case, including no
					// rows found, answers native code here.
					if (arrayRowLabels.size() > 0 && mColumnIds != null) {					
						javaApp.mGooglePlayServicesIntegration.readOnlineScoreStats(mColumnIds, mSortColumnId, arrayRowLabels, arrayCells);
					}
					else {
						javaApp.NativeCallback_GooglePlayOnLeaderboardScoresLoaded(arrayRowLabels.toArray(), arrayCells.toArray(), mAllSuccessful);
					}
			}
		}
		@Override
		public void onListenerAdded(CommonTask task) {
			mPendingTasks++;
		}		
	
	}

}
