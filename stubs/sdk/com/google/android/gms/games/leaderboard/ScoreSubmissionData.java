/*
 * Stand-in for com.google.android.gms.games.leaderboard.ScoreSubmissionData (Google Play Games
 * services): what a submitted score did on its leaderboard.
 */
package com.google.android.gms.games.leaderboard;

public class ScoreSubmissionData {
	public static final class Result {
		public final long rawScore;
		public final boolean newBest;

		Result(long rawScore, boolean newBest) {
			this.rawScore = rawScore;
			this.newBest = newBest;
		}

		@Override
		public String toString() {
			return "Result{rawScore=" + rawScore + ", newBest=" + newBest + "}";
		}
	}

	private final String mLeaderboardId;
	private final Result mResult;

	ScoreSubmissionData(String leaderboardId, Result result) {
		mLeaderboardId = leaderboardId;
		mResult = result;
	}

	/** Scores are kept for all time spans alike. */
	public Result getScoreResult(int timeSpan) {
		// Every time span gets this one result, unlike Play Games services, which keeps a result
		// per span.
		return mResult;
	}

	@Override
	public String toString() {
		return "ScoreSubmissionData{leaderboardId=" + mLeaderboardId + ", " + mResult + "}";
	}
}
