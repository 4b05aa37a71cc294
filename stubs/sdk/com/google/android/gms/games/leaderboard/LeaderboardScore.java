/*
 * Stand-in for com.google.android.gms.games.leaderboard.LeaderboardScore (Google Play Games
 * services): one player's score on a leaderboard and its rank (1 for the best).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.games.Player;

public class LeaderboardScore {
	private final Player mScoreHolder;
	private final long mRawScore;
	private final long mRank;

	LeaderboardScore(Player scoreHolder, long rawScore, long rank) {
		mScoreHolder = scoreHolder;
		mRawScore = rawScore;
		mRank = rank;
	}

	public long getRawScore() {
		return mRawScore;
	}

	public long getRank() {
		return mRank;
	}

	public String getDisplayScore() {
		// Plain digits; Play services formats the score as the leaderboard is configured.
		return Long.toString(mRawScore);
	}

	public Player getScoreHolder() {
		return mScoreHolder;
	}

	public String getScoreHolderDisplayName() {
		return mScoreHolder.getDisplayName();
	}
}
