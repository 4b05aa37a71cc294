/*
 * Stand-in for com.google.android.gms.games.achievement.AchievementBuffer (Google Play Games services).
 */
package com.google.android.gms.games.achievement;

import com.google.android.gms.common.data.DataBuffer;

import java.util.List;

public class AchievementBuffer extends DataBuffer<Achievement> {
	AchievementBuffer(List<Achievement> achievements) {
		super(achievements);
	}
}
