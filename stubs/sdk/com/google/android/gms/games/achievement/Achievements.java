/*
 * Stand-in for com.google.android.gms.games.achievement.Achievements (Google Play Games services):
 * the local player's achievements, one per configured id, all standard and revealed at first; their
 * states are kept as they are revealed or unlocked.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {
	public static class LoadAchievementsResult implements Result, Releasable {
		private final Status mStatus;
		private final AchievementBuffer mAchievements;

		LoadAchievementsResult(Status status, AchievementBuffer achievements) {
			mStatus = status;
			mAchievements = achievements;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public AchievementBuffer getAchievements() {
			return mAchievements;
		}

		@Override
		public void release() {
			mAchievements.release();
		}
	}

	public static class UpdateAchievementResult implements Result {
		private final Status mStatus;

		UpdateAchievementResult(Status status) {
			mStatus = status;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}
	}

	private final Map<String, Integer> mStates = new LinkedHashMap<String, Integer>();

	public Achievements(String[] ids) {
		for (String id : ids) {
			// Every achievement starts revealed; Play services keeps each one's configured initial
			// state, which may be hidden.
			mStates.put(id, Achievement.STATE_REVEALED);
		}
	}

	public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
		Status status = Games.statusOf(client);
		List<Achievement> achievements = new ArrayList<Achievement>();
		if (status.isSuccess()) {
			for (Map.Entry<String, Integer> entry : mStates.entrySet()) {
				achievements.add(new Achievement(entry.getKey(), entry.getValue()));
			}
		}
		return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(status, new AchievementBuffer(achievements)));
	}

	public Intent getAchievementsIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
	}

	public PendingResult<UpdateAchievementResult> revealImmediate(GoogleApiClient client, String id) {
		return update(client, id, Achievement.STATE_REVEALED);
	}

	public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient client, String id) {
		return update(client, id, Achievement.STATE_UNLOCKED);
	}

	/** Every achievement here is standard, so steps are refused. */
	public PendingResult<UpdateAchievementResult> setStepsImmediate(GoogleApiClient client, String id, int numSteps) {
		Status status = Games.statusOf(client);
		// Refused with DEVELOPER_ERROR (10), where Play services answers a standard achievement
		// with STATUS_ACHIEVEMENT_NOT_INCREMENTAL.
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(status.isSuccess() ? new Status(Status.DEVELOPER_ERROR) : status));
	}

	/** States only move towards unlocked (HIDDEN 2, REVEALED 1, UNLOCKED 0). */
	private PendingResult<UpdateAchievementResult> update(GoogleApiClient client, String id, int state) {
		Status status = Games.statusOf(client);
		if (status.isSuccess() && !mStates.containsKey(id)) {
			// An unknown id gives DEVELOPER_ERROR here; Play services reports
			// STATUS_ACHIEVEMENT_UNKNOWN.
			status = new Status(Status.DEVELOPER_ERROR);
		} else if (status.isSuccess() && state < mStates.get(id)) {
			mStates.put(id, state);
		}
		return new PendingResult<UpdateAchievementResult>(new UpdateAchievementResult(status));
	}
}
