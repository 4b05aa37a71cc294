/*
 * Gives the Google Play Services interface an implementation that does nothing. Every void method
 * has an empty body, every boolean method returns false, every String, array and byte[] method
 * returns null, and getSignInErrorCode returns -1. The listener passed to setup is not stored, so
 * no GooglePlayServicesListener callback is ever made. Callers get the same answers whatever the
 * call order or arguments, and must cope with false and null results.
 */
package com.talbedor.realboxing;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.plus.model.people.PersonBuffer;

/**
 * Fake GooglePlayServices implementation.
 * Methods are stubs.
 * Methods that returns a boolean or String always return false or null.
 */
class FakeGooglePlayServices implements IGooglePlayServices
{

	// Do nothing.
	public void setup(GooglePlayServicesListener listener){}
	/**
	 * Both setup overloads drop the listener and the game variant, so sign-in, room and
	 * leaderboard events never reach the game.
	 */
	public void setup(GooglePlayServicesListener listener, int gameVariant){}
	public void onStart(Activity activity){}
	public void onResume(Activity activity){}
	public void onPause(){}
	public void onStop(){}
	public void onActivityResult(int request, int response, Intent intent){}
	public void onPeopleLoaded(ConnectionResult status, PersonBuffer personBuffer, String nextPageToken){}

	public void beginUserInitiatedSignIn(){}
	public void signOut(){}

	public void showAchievementsUI(){}
	public void unlockAchievement(int index){}
	public void readAchievements(){}

	public void showMatchmakingUI(int minOpponents, int maxOpponents, int gameVariant, long exclusiveBitMask){}
	/**
	 * Room, invite and real-time data calls all report false, so a caller reading the result sees
	 * each request as not done.
	 */
	public boolean leaveRoom(){return false;}

	public void showInviteUI(int minOpponents, int maxOpponents){}
	public boolean acceptPendingGameInvite(){return false;}
	public boolean declineRoomInvitation(){return false;}
	public boolean showInvitationBoxUI(){return false;}

	/**
	 * The arrays passed to the stats methods are never read, so their length and layout have no
	 * effect here.
	 */
	public boolean writeOnlineStats(int[] scoresAndTheirScores, long[] rank){return false;}
	public boolean readOnlineStats(int[] subsetOfScores, int period){return false;}
	public boolean readOnlineStatsForFriends(int[] subsetOfScores, int period){return false;}
	public boolean readOnlineStatsByRank(int[] subsetOfScores, int startRank, int period, int globalOrFriendsOnly){return false;}
	public boolean readOnlineStatsByRankAroundPlayer(int[] subsetOfScores, int period, int globalOrFriendsOnly){return false;}
	public void showAllLeaderboardsUI(){}

	public boolean sendUnreliableRealTimeData(byte[] data){return false;}

	public boolean isNetResourceValid(){return false;}
	/**
	 * With isSignedIn false and getCurrentPlayerId null, the player always looks signed out and
	 * has no id.
	 */
	public boolean isSignedIn(){return false;}

	public String getCurrentPlayerId(){return null;}
	public String getCurrentPlayerName(){return null;}
	public String getCurrentOpponentId(){return null;}

	public void setUnknownErrorMessage(String s){}
	/**
	 * The code is -1 while hasSignInError returns false, so the code is not paired with a reported
	 * error.
	 */
	public int getSignInErrorCode(){return -1;}
	public boolean hasSignInError(){return false;}

	public void RequestAvatar(String playerId){}
	public boolean CacheAvatar(byte[] avatarBmp, String playerId){return false;}
	/**
	 * No avatar is ever cached, so this lookup returns null for any id and size.
	 */
	public byte[] GetCachedAvatar(String playerId, int avatarSize){return null;}

	public void readFriendsList(){}

	public byte[] DecodePNGtoBMP(byte[] bytes){return null;}

	public boolean checkReadStatsBuffer(){return false;}
	public boolean checkWriteStatsBuffer(){return false;}

	public boolean checkInvitationId(){return false;}
	public String getInvitationId(){return null;}
	public AchievementDetails[] getAchievementsDetails(){return null;}

	/**
	 * Both this and getAchievementsDetails return null, not an empty array, so a caller must check
	 * for null before reading a length.
	 */
	public Friend[] getFriends(){return null;}

}
