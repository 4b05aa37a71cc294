/*
 * Stand-in for com.google.android.gms.games.achievement.Achievement (Google Play Games services):
 * one achievement as the service last reported it.
 */
package com.google.android.gms.games.achievement;

public class Achievement {
	public static final int STATE_UNLOCKED = 0;
	public static final int STATE_REVEALED = 1;
	public static final int STATE_HIDDEN = 2;
	public static final int TYPE_STANDARD = 0;
	public static final int TYPE_INCREMENTAL = 1;

	private final String mAchievementId;
	private final int mState;

	Achievement(String achievementId, int state) {
		mAchievementId = achievementId;
		mState = state;
	}

	public String getAchievementId() {
		return mAchievementId;
	}

	/** The service knows no texts beyond the id the app configured. */
	public String getName() {
		return mAchievementId;
	}

	public String getDescription() {
		return "";
	}

	public int getType() {
		// Fixed as standard, with steps at 0, where Play services reports each achievement's own
		// type and progress.
		return TYPE_STANDARD;
	}

	public int getCurrentSteps() {
		return 0;
	}

	public int getState() {
		return mState;
	}
}
