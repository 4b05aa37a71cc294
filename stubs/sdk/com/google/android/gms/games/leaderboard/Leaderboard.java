/*
 * Stand-in for com.google.android.gms.games.leaderboard.Leaderboard (Google Play Games services):
 * a leaderboard's metadata.
 */
package com.google.android.gms.games.leaderboard;

public class Leaderboard {
	private final String mLeaderboardId;

	Leaderboard(String leaderboardId) {
		mLeaderboardId = leaderboardId;
	}

	public String getLeaderboardId() {
		return mLeaderboardId;
	}

	/** The service knows no name beyond the id the app configured. */
	public String getDisplayName() {
		return mLeaderboardId;
	}
}
