/*
 * Stand-in for com.google.android.gms.games.leaderboard.LeaderboardBuffer (Google Play Games services).
 */
package com.google.android.gms.games.leaderboard;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class LeaderboardBuffer extends DataBuffer<Leaderboard> {
	LeaderboardBuffer(List<Leaderboard> leaderboards) {
		super(leaderboards);
	}
}
