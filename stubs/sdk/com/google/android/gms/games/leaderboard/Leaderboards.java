/*
 * Stand-in for com.google.android.gms.games.leaderboard.Leaderboards (Google Play Games services):
 * the configured leaderboards with the best score submitted by each player, ranked from the
 * highest. Scores count for every time span; the social collection holds the local player only, as
 * the service knows no friends.
 */
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Leaderboards {
	public static class LeaderboardMetadataResult implements Result, Releasable {
		private final Status mStatus;
		private final LeaderboardBuffer mLeaderboards;

		LeaderboardMetadataResult(Status status, LeaderboardBuffer leaderboards) {
			mStatus = status;
			mLeaderboards = leaderboards;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public LeaderboardBuffer getLeaderboards() {
			return mLeaderboards;
		}

		@Override
		public void release() {
			mLeaderboards.release();
		}
	}

	public static class LoadScoresResult implements Result, Releasable {
		private final Status mStatus;
		private final LeaderboardScoreBuffer mScores;

		LoadScoresResult(Status status, LeaderboardScoreBuffer scores) {
			mStatus = status;
			mScores = scores;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public LeaderboardScoreBuffer getScores() {
			return mScores;
		}

		@Override
		public void release() {
			mScores.release();
		}
	}

	public static class LoadPlayerScoreResult implements Result {
		private final Status mStatus;
		private final LeaderboardScore mScore;

		LoadPlayerScoreResult(Status status, LeaderboardScore score) {
			mStatus = status;
			mScore = score;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public LeaderboardScore getScore() {
			return mScore;
		}
	}

	public static class SubmitScoreResult implements Result, Releasable {
		private final Status mStatus;
		private final ScoreSubmissionData mScoreData;

		SubmitScoreResult(Status status, ScoreSubmissionData scoreData) {
			mStatus = status;
			mScoreData = scoreData;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public ScoreSubmissionData getScoreData() {
			return mScoreData;
		}

		@Override
		public void release() {
		}
	}

	/** Leaderboard id to each player's best score. */
	private final Map<String, Map<Player, Long>> mScores = new LinkedHashMap<String, Map<Player, Long>>();

	public Leaderboards(String[] ids) {
		for (String id : ids) {
			mScores.put(id, new LinkedHashMap<Player, Long>());
		}
	}

	public PendingResult<LeaderboardMetadataResult> loadLeaderboardMetadata(GoogleApiClient client, boolean forceReload) {
		Status status = Games.statusOf(client);
		List<Leaderboard> leaderboards = new ArrayList<Leaderboard>();
		if (status.isSuccess()) {
			for (String id : mScores.keySet()) {
				leaderboards.add(new Leaderboard(id));
			}
		}
		return new PendingResult<LeaderboardMetadataResult>(new LeaderboardMetadataResult(status, new LeaderboardBuffer(leaderboards)));
	}

	public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS");
	}

	public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
		Status status = status(client, leaderboardId);
		ScoreSubmissionData data = null;
		if (status.isSuccess()) {
			Player player = Players.LOCAL_PLAYER;
			Long best = mScores.get(leaderboardId).get(player);
			// One best serves all spans here, while Play services keeps a separate best for daily,
			// weekly and all-time, so there a lower score can still be a new daily best.
			boolean newBest = best == null || score > best;
			if (newBest) {
				mScores.get(leaderboardId).put(player, score);
			}
			data = new ScoreSubmissionData(leaderboardId, new ScoreSubmissionData.Result(score, newBest));
		}
		return new PendingResult<SubmitScoreResult>(new SubmitScoreResult(status, data));
	}

	public PendingResult<LoadScoresResult> loadTopScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		Status status = status(client, leaderboardId);
		List<LeaderboardScore> ranked = status.isSuccess() ? ranked(leaderboardId, collection) : new ArrayList<LeaderboardScore>();
		return scores(status, ranked, 0, maxResults);
	}

	/** The page around the local player, or the top page when the player has no score. */
	public PendingResult<LoadScoresResult> loadPlayerCenteredScores(GoogleApiClient client, String leaderboardId, int span, int collection, int maxResults, boolean forceReload) {
		Status status = status(client, leaderboardId);
		List<LeaderboardScore> ranked = status.isSuccess() ? ranked(leaderboardId, collection) : new ArrayList<LeaderboardScore>();
		int start = 0;
		for (int i = 0; i < ranked.size(); i++) {
			if (ranked.get(i).getScoreHolder() == Players.LOCAL_PLAYER) {
				start = Math.max(0, Math.min(i - maxResults / 2, ranked.size() - maxResults));
			}
		}
		return scores(status, ranked, start, maxResults);
	}

	public PendingResult<LoadPlayerScoreResult> loadCurrentPlayerLeaderboardScore(GoogleApiClient client, String leaderboardId, int span, int collection) {
		Status status = status(client, leaderboardId);
		LeaderboardScore score = null;
		if (status.isSuccess()) {
			for (LeaderboardScore ranked : ranked(leaderboardId, collection)) {
				if (ranked.getScoreHolder() == Players.LOCAL_PLAYER) {
					score = ranked;
				}
			}
		}
		return new PendingResult<LoadPlayerScoreResult>(new LoadPlayerScoreResult(status, score));
	}

	private Status status(GoogleApiClient client, String leaderboardId) {
		Status status = Games.statusOf(client);
		return status.isSuccess() && !mScores.containsKey(leaderboardId) ? new Status(Status.DEVELOPER_ERROR) : status;
	}

	private List<LeaderboardScore> ranked(String leaderboardId, int collection) {
		List<Map.Entry<Player, Long>> entries = new ArrayList<Map.Entry<Player, Long>>(mScores.get(leaderboardId).entrySet());
		// Always highest first; Play services ranks a leaderboard set to lower-is-better with the
		// lowest score first.
		entries.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
		List<LeaderboardScore> ranked = new ArrayList<LeaderboardScore>();
		for (Map.Entry<Player, Long> entry : entries) {
			Player player = entry.getKey();
			if (collection == LeaderboardVariant.COLLECTION_PUBLIC || player == Players.LOCAL_PLAYER) {
				ranked.add(new LeaderboardScore(player, entry.getValue(), ranked.size() + 1));
			}
		}
		return ranked;
	}

	private static PendingResult<LoadScoresResult> scores(Status status, List<LeaderboardScore> ranked, int start, int maxResults) {
		List<LeaderboardScore> page = ranked.subList(start, Math.min(ranked.size(), start + Math.max(0, maxResults)));
		return new PendingResult<LoadScoresResult>(new LoadScoresResult(status, new LeaderboardScoreBuffer(page)));
	}
}
