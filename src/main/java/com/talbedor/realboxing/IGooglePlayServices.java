package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Interface for methods to integrate with Google Play Services.
 */
interface IGooglePlayServices
{

	/**
	 * Represents a pair of player id and display name.
	 */
	public class Friend {
		/**
		 * These "" defaults never survive. The constructor assigns both fields, and it passes null
		 * through unchanged.
		 */
		public String mId = "";
		public String mNick = "";
		/**
		 * The constructor is package-private, so only classes in this package can create a Friend.
		 */
		Friend(String id, String nick){
			mId = id;
			mNick = nick;
		}
	}

	/**
	 * Wraps a row of a GPS leaderboard result.
	 */
	public class OnlineStatsRow {
		public String mPlayerId; // of the player who owns the row
		public long mRank;
		public String mNickName;
		public OnlineStatsRow(String id, long rank, String nick){
			mPlayerId = id;
			mRank = rank;
			mNickName = nick;
		}
	}

	/**
	 * Wraps a column value of a GPS leaderboard result.
	 */
	public class OnlineStatsColumn {
		public int mColumnNo;
		public long mScore;
		/**
		 * This is a plain int and is not checked against the length of any rows array.
		 */
		public int mOnlineStatsRowInd;
		public OnlineStatsColumn(int colNo, long score, int rowInd){
			mColumnNo = colNo;
			mScore = score;
			mOnlineStatsRowInd = rowInd;
		}
	}

	/**
	 * Wraps an achievement details as follows:
	 * @param int id    raw achievement id
	 * @param String name        achievement name
	 * @param String description achievement description
	 * @param boolean isHidden true if the achievement is hidden from users, false otherwise
	 * @param boolean unlocked status of achievement, true or false if achievement is unlocked or locked accordingly
	 */
	public class AchievementDetails {
		/**
		 * The -1, "" and false defaults are always overwritten, because the only constructor
		 * assigns all five fields.
		 */
		public int mId = -1;
		public String mName = "";
		public String mDescription = "";
		public boolean mIsHidden = false;
		public boolean mIsUnlocked = false;
		AchievementDetails(int id, String name, String description, boolean isHidden, boolean isUnlocked){
			mId = id;
			mName = name;
			mDescription = description;
			mIsHidden = isHidden;
			mIsUnlocked = isUnlocked;
		}
	}

	/**
	 * Listeners to receive notification of events in GooglePlayServices.
	 */
	public interface GooglePlayServicesListener
	{
		/**
		 * Implementations of this listener are called by an IGooglePlayServices implementation. A
		 * no-op implementation never calls any of them.
		 */
		public void onSignInFailed();
		public void onSignInSucceeded();
		public void onSignInCancelled();
		public void onSignOutComplete();
		public void onScoreSubmitted(boolean success);
		public void onAchievementUpdated(boolean isAchievementUnlocked);
		public void onShowInviteUIComplete(int requestCode);
		public void onInvitationAccepted();
		public void onInvitationReceived(String invitationId);
		public void onRoomCreated(boolean didSucceed);
		public void onRoomConnected(boolean didSucceed, boolean isConnected);
		public void onReadAchievementsComplete(boolean success);

		public void onRealTimeMessageReceived(byte[] messageData);
		public void onOpponentLeftGame();
		public void onJoinedRoom(boolean success);
		public void onLeftRoom(boolean connectionMysteriouslyLost);
		public void onConnectionMysteriouslyLost();

		public void onLeaveRoom(boolean success);

		public void onShowAllLeaderboardsUIComplete();
		/**
		 * haveData tells the listener whether rows and columns hold results. The arrays may carry
		 * nothing usable when it is false.
		 */
		public void onLeaderboardScoresLoaded(OnlineStatsRow[] rows, OnlineStatsColumn[] columns, boolean haveData);

		/**
		 * This is the only listener method that returns a value: the services side queries the
		 * game variant instead of being told it.
		 */
		public int getGameVariant();
		public void onAvatarDownloaded(boolean isSucceed, String playerId);
		public void onReadFriendsComplete(boolean isSucceed);
	}

	/**
	 * To prepare GPS connection.
	 * This should only be called once.
	 * @param listener Receives the GPS event notifications
	 */
	public void setup(GooglePlayServicesListener listener);

	/**
	 * To prepare GPS connection with given game variant.
	 * Should be called only once.
	 * @param listener Receives the GPS event notifications
	 * @param gameVariant Variant of the game
	 */
	public void setup(GooglePlayServicesListener listener, int gameVariant);

	/**
	 * Opens up the achievements UI.
	 */
	public void showAchievementsUI();

	/**
	 * Unlocks an achievement.
	 * @param achievementId The ID of the achievement.
	 */
	public void unlockAchievement(int achievementId);

	/**
	 * To start the matchmaking process.
	 * @param minOpponents The minimum number of opponents required
	 * 					   to start the match.
	 * @param maxOpponents Maximum numbers of opponents allowed in this game session.
	 * @param variant      Variant of multiplayer game.
	 * @param exclusiveBitMask A bit mask for matchmaking with opponents in respect to some conditions.
	 */
	public void showMatchmakingUI(int minOpponents, int maxOpponents, int variant, long exclusiveBitMask);

	/**
	 * To leave real time room.
	 */
	public boolean leaveRoom();

	public void readAchievements();
	/**
	 * Start an activity to select multiple players to invite
	 * to this real time match.
	 * @param minOpponents Minimum opponents allowed in this match.
	 * @param maxOpponents Maximum opponents allowed in this match.
	 */
	public void showInviteUI(int minOpponents, int maxOpponents);

	/**
	 * Begin accepting the pending game invite.
	 */
	public boolean acceptPendingGameInvite();

	/**
	 * To decline current invitation to multiplayer room before connecting to it.
	 */
	public boolean declineRoomInvitation();

	/**
	 * Opens an Activity showing current pending game invitations.
	 */
	public boolean showInvitationBoxUI();

	/**
	 * To write leaderboard values for the current player.
	 * @param subsetOfScores Composed array of column number index and value to write; the format of
	 * subsetOfScores array is as follows: column_0_number, score_for_column_0, column_1_number, score_for_column_1, ...
	 *
	 * @param rank Scores to submit.
	 */
	public boolean writeOnlineStats(int[] subsetOfScores, long[] rank);

	/**
	 * To read leaderboard values for the current player in order as documented for writeOnlineStats.
	 * @param subsetOfScores Column indices and values, laid out as for writeOnlineStats.
	 * @param timeSpan Time span of the leaderboard to read data from.
	 */
	public boolean readOnlineStats(int[] subsetOfScores, int timeSpan);

	/**
	 * To read leaderboard values for the current player's friends in order as documented for writeOnlineStats.
	 * @param subsetOfScores Column indices and values, laid out as for writeOnlineStats.
	 * @param timeSpan Time span of the leaderboard to read data from.
	 */
	public boolean readOnlineStatsForFriends(int[] subsetOfScores, int timeSpan);

	/**
	 * To read leaderboard values starting at a given rank in order as documented for writeOnlineStats.
	 * @param subsetOfScores Column indices and values, laid out as for writeOnlineStats.
	 * @param startRank     The start rank number of players from which to query data.
	 * @param timeSpan Time span of the leaderboard to read data from.
	 * @param globalOrFriendsOnly Specify 0 to search players globally, 1 to search players only amongst
	 * your friends.
	 */
	public boolean readOnlineStatsByRank(int[] subsetOfScores, int startRank, int timeSpan, int globalOrFriendsOnly);

	/**
	 * To read leaderboard values around the current player in order as documented for writeOnlineStats.
	 * @param subsetOfScores Column indices and values, laid out as for writeOnlineStats.
	 * @param timeSpan Time span of the leaderboard to read data from.
	 * @param globalOrFriendsOnly Specify 0 to search players globally, 1 to search players only amongst
	 * your friends.
	 */
	public boolean readOnlineStatsByRankAroundPlayer(int[] subsetOfScores, int timeSpan, int globalOrFriendsOnly);

	/**
	 * Starts the GPS leaderboards view dialog.
	 */
	public void showAllLeaderboardsUI();

	/**
	 * These lifecycle and sign-in calls take no arguments beyond the Activity. onStart and
	 * onResume receive it, while onPause and onStop do not.
	 */
	public void signOut();
	public void beginUserInitiatedSignIn();
	public void onStart(Activity activity);
	public void onStop();
	public void onResume(Activity activity);
	public void onPause();
	/**
	 * Takes the request code, result code and Intent in the order used by
	 * Activity.onActivityResult.
	 */
	public void onActivityResult(int request, int response, Intent data);

	/**
	 * This uses the Play Services ConnectionResult and PersonBuffer types directly, so every
	 * implementation, including stubs, depends on that library.
	 */
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken);

	//Both multiplayer room operations
	public boolean sendUnreliableRealTimeData(byte[] data);

	//Network diagnose
	public boolean isNetResourceValid();
	public boolean isSignedIn();
	public boolean checkReadStatsBuffer();
	public boolean checkWriteStatsBuffer();

	/**
	 * To check real time room state for valid invitation id received.
	 */
	public boolean checkInvitationId();
	/**
	 * This may return null, as the fake implementation does. Callers should handle that even after
	 * checkInvitationId().
	 */
	public String getInvitationId();

	/**
	 * The same player id string is the key for requesting, caching and reading back an avatar.
	 */
	public void RequestAvatar(String thePlayerId);
	public boolean CacheAvatar(byte[] avatarBmp, String thePlayerId);
	/**
	 * requestedSize is passed with the id. The returned bytes may be null when nothing is cached.
	 */
	public byte[] GetCachedAvatar(String thePlayerId, int requestedSize);

	public String getCurrentPlayerId();
	public String getCurrentPlayerName();
	public String getCurrentOpponentId();

	/**
	 * This is declared without public, but interface methods are implicitly public, so it is as
	 * visible as the others.
	 */
	void readFriendsList();

	public void setUnknownErrorMessage(String message);
	public int getSignInErrorCode();
	public boolean hasSignInError();
	/**
	 * This may return null instead of an empty array, as the fake implementation does.
	 */
	public AchievementDetails[] getAchievementsDetails();

	/**
	 * This may return null instead of an empty array, as the fake implementation does.
	 */
	public Friend[] getFriends();

	/**
	 * Returns null when decoding is not available, as in the fake implementation.
	 */
	public byte[] DecodePNGtoBMP(byte[] asBytes);

}
