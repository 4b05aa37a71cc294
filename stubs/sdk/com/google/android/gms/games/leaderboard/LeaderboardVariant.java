/*
 * Stand-in for com.google.android.gms.games.leaderboard.LeaderboardVariant (Google Play Games services).
 */
package com.google.android.gms.games.leaderboard;

/**
 * Only the constants, with the same values as Play Games services, where LeaderboardVariant is an
 * interface that also has getters.
 */
public final class LeaderboardVariant {
	public static final int TIME_SPAN_DAILY = 0;
	public static final int TIME_SPAN_WEEKLY = 1;
	public static final int TIME_SPAN_ALL_TIME = 2;
	public static final int COLLECTION_PUBLIC = 0;
	public static final int COLLECTION_SOCIAL = 1;

	private LeaderboardVariant() {
	}
}
