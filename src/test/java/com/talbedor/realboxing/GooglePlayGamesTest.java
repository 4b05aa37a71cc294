/*
 * Covers UE3JavaGooglePlayServicesIntegration: sign-in and sign-out with their automatic-login
 * flag, sign-in resolution through an activity result, and sign-out on network loss. It also
 * covers achievements, leaderboard writes and merged score reads, the screens the integration
 * opens, and the refusals given before sign-in. A small Task subclass and a Recorder listener
 * check CommonTask's life cycle. Engine callbacks are read from Engine's call log, which each test
 * clears first. Work posted by the integration completes only when the main looper is idled.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.Achievements;
import com.talbedor.realboxing.UE3JavaGooglePlayServicesIntegration.AchievementDetails;
import com.talbedor.realboxing.UE3JavaGooglePlayServicesIntegration.OnlineStatsColumn;
import com.talbedor.realboxing.UE3JavaGooglePlayServicesIntegration.OnlineStatsRow;
import com.talbedor.realboxing.engine.Engine;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayGamesTest {

	private UE3JavaApp app;
	private UE3JavaGooglePlayServicesIntegration gps;

	@Before
	public void start() {
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
		gps = app.mGooglePlayServicesIntegration;
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Counts only calls whose arguments equal args element by element; count(name, true) skips
	 * calls made with false, and count(name) with no args matches only calls that have no
	 * arguments.
	 */
	private int count(String name, Object... args) {
		int n = 0;
		for (Engine.Call call : Engine.calls(name)) {
			n += Arrays.equals(args, call.args) ? 1 : 0;
		}
		return n;
	}

	private void signIn() {
		gps.beginUserInitiatedSignIn();
		idle();
	}

	/** Closes the screen last started for a result, as the player does. */
	private int closeScreen(int resultCode) {
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).receiveResult(started.intent, resultCode, null);
		idle();
		return started.requestCode;
	}

	@Test
	public void signsInAndOut() {
		assertTrue(gps.checkPlayServices());
		// Before sign-in the player id is an empty string, not null.
		assertEquals("", gps.getCurrentPlayerId());

		gps.beginUserInitiatedSignIn();
		// Automatic login is switched on at once, but the signed-in state and the success callback
		// only arrive after idling.
		assertEquals(1, count("NativeCallback_GooglePlaySetAutomaticLoginEnabled", true));
		assertFalse(gps.isSignedIn());
		idle();
		assertTrue(gps.isSignedIn());
		assertEquals(1, count("NativeCallback_GooglePlayOnSignInSucceeded"));
		assertEquals("local_player", gps.getCurrentPlayerId());
		assertEquals("Local Player", gps.getCurrentPlayerName());

		// Each sign-out asked for by the player turns automatic login off, the second one too.
		for (int i = 1; i <= 2; i++) {
			gps.SignOut();
			assertFalse(gps.isSignedIn());
			assertEquals(i, count("NativeCallback_GooglePlayOnSignOutComplete"));
			assertEquals(i, count("NativeCallback_GooglePlaySetAutomaticLoginEnabled", false));
			// Signs back in before the next pass, because SignOut before sign-in reports nothing
			// (see callsBeforeSignInAreRefused).
			signIn();
		}
	}

	@Test
	public void signInResolutionCancelledThenAccepted() {
		// Makes sign-in go through a resolution screen, which uses request code 1001.
		Games.setSignInRequired(true);
		signIn();
		assertEquals(1001, closeScreen(Activity.RESULT_CANCELED));
		assertEquals(1, count("NativeCallback_GooglePlayOnSignInCancelled"));
		// Cancelling the resolution also turns automatic login off.
		assertEquals(1, count("NativeCallback_GooglePlaySetAutomaticLoginEnabled", false));
		assertFalse(gps.isSignedIn());

		signIn();
		// Cleared before the result is delivered, so accepting the resolution completes sign-in.
		Games.setSignInRequired(false);
		assertEquals(1001, closeScreen(Activity.RESULT_OK));
		assertTrue(gps.isSignedIn());
		assertEquals(1, count("NativeCallback_GooglePlayOnSignInSucceeded"));
	}

	@Test
	public void losingTheNetworkSignsOut() {
		signIn();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, a supplicant change broadcast signs the player out.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		idle();
		assertFalse(gps.isSignedIn());
		assertEquals(1, count("NativeCallback_GooglePlayOnSignOutComplete"));
		// Unlike a SignOut asked for by the player, losing the network leaves automatic login on.
		assertEquals(0, count("NativeCallback_GooglePlaySetAutomaticLoginEnabled", false));
	}

	@Test
	public void achievementsReadUnlockAndShow() {
		signIn();
		assertEquals(1, count("NativeCallback_GooglePlayOnReadAchievementsComplete", true));
		Object[] details = gps.getAchievementsDetails();
		// Six details come back: ids 1 to 6, named achievement_1 to achievement_6, none hidden or
		// unlocked.
		assertEquals(6, details.length);
		for (int i = 0; i < details.length; i++) {
			AchievementDetails achievement = (AchievementDetails) details[i];
			assertEquals(i + 1, achievement.mId);
			assertEquals("achievement_" + (i + 1), achievement.mName);
			assertFalse(achievement.mIsHidden || achievement.mIsUnlocked);
		}

		gps.unlockAchievement(2, 100);
		idle();
		assertArrayEquals(new Object[] {true}, Engine.last("NativeCallback_GooglePlayOnAchievementUpdated").args);
		gps.unlockAchievement(2, 100);
		idle();
		// Unlocking achievement 2 a second time reports nothing new, so the callback count stays
		// at 1.
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnAchievementUpdated").size());

		// A fresh read keeps what the service was told.
		gps.readAchievements();
		idle();
		assertEquals(2, count("NativeCallback_GooglePlayOnReadAchievementsComplete", true));
		// Index 1 holds id 2, so the achievement unlocked above appears at [1] and [0] stays
		// locked.
		assertTrue(((AchievementDetails) gps.getAchievementsDetails()[1]).mIsUnlocked);
		assertFalse(((AchievementDetails) gps.getAchievementsDetails()[0]).mIsUnlocked);

		gps.showAchievementsUI();
		gps.SignOut();
		// Clearing after SignOut means the single automatic-login-off call counted below comes
		// from closing the achievements screen (1101), not from the sign-out.
		Engine.clear();
		assertEquals(1101, closeScreen(Activity.RESULT_CANCELED));
		assertEquals(1, count("NativeCallback_GooglePlaySetAutomaticLoginEnabled", false));
	}

	@Test
	public void achievementsDetailsKeepTheirPlacesWhenTheServiceHasFewer() {
		// Only achievements 1 and 6 exist. The details array still has six slots indexed by id
		// minus one, so id 6 sits at [5] and the missing ones are null.
		Games.Achievements = new Achievements(new String[] {"achievement_1", "achievement_6"});
		signIn();
		Object[] details = gps.getAchievementsDetails();
		assertEquals(6, details.length);
		assertEquals(6, ((AchievementDetails) details[5]).mId);
		assertNull(details[1]);
	}

	/**
	 * Idles, takes the last scores-loaded call, then clears the log so the next read's call is the
	 * only one.
	 */
	private Engine.Call scoresLoaded() {
		idle();
		Engine.Call call = Engine.last("NativeCallback_GooglePlayOnLeaderboardScoresLoaded");
		Engine.clear();
		return call;
	}

	/**
	 * args[1] is the array of OnlineStatsColumn cells; cell indexes into it.
	 */
	private static long score(Engine.Call call, int cell) {
		return ((OnlineStatsColumn) ((Object[]) call.args[1])[cell]).mScore;
	}

	@Test
	public void leaderboardsWriteReadAndShow() {
		signIn();
		// Writes 120 to leaderboard 1 and 300 to leaderboard 2, reported as a single
		// ScoreSubmitted call with true.
		gps.writeOnlineStats(new int[] {1, 2}, new long[] {120, 300});
		idle();
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnScoreSubmitted").size());
		assertArrayEquals(new Object[] {true}, Engine.last("NativeCallback_GooglePlayOnScoreSubmitted").args);
		Engine.clear();

		// The best of the scores also goes to the leaderboard after the last column (column 3).
		gps.readOnlineStats(new int[] {1, 2, 3}, 1);
		Engine.Call call = scoresLoaded();
		// args[2] true marks a successful read.
		assertEquals(true, call.args[2]);
		Object[] rows = (Object[]) call.args[0];
		assertEquals(1, rows.length);
		assertEquals("local_player", ((OnlineStatsRow) rows[0]).mPlayerId);
		assertEquals(3, ((Object[]) call.args[1]).length);
		// 120 + 300 + 300 = 720. Only the sum is checked, so the order of the cells is not pinned
		// down.
		assertEquals(120 + 300 + 300, score(call, 0) + score(call, 1) + score(call, 2));

		gps.readOnlineStatsByRank(new int[] {1}, 1, 40, 1);
		// Each read variant returns the score written to its single column; column 3 holds the
		// best score, 300.
		assertEquals(120, score(scoresLoaded(), 0));
		gps.readOnlineStatsByRankAroundPlayer(new int[] {2}, 2, 5);
		assertEquals(300, score(scoresLoaded(), 0));
		gps.readOnlineStatsForFriends(new int[] {3}, 3);
		assertEquals(300, score(scoresLoaded(), 0));

		gps.showAllLeaderboardsUI();
		// 1102 is the all-leaderboards screen; cancelling it still reports completion once.
		assertEquals(1102, closeScreen(Activity.RESULT_CANCELED));
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnShowAllLeaderboardsUIComplete").size());

		gps.requestAvatar("local_player");
		idle();
		assertArrayEquals(new Object[] {true, "local_player"}, Engine.last("NativeCallback_GooglePlayonAvatarDownloaded").args);
		assertEquals(0, gps.getGameVariant());
		// getGameVariant returns 0 and also reports itself to the engine once.
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayGetGameVariant").size());
	}

	@Test
	public void callsBeforeSignInAreRefused() {
		// Nothing here is signed in, so each of these calls is refused.
		gps.unlockAchievement(1, 100);
		gps.readAchievements();
		gps.writeOnlineStats(new int[] {1}, new long[] {5});
		gps.readOnlineStatsByRank(new int[] {1}, 1, 10, 1);
		gps.showAchievementsUI();
		gps.showAllLeaderboardsUI();
		gps.SignOut();
		idle();
		assertArrayEquals(new Object[] {false}, Engine.last("NativeCallback_GooglePlayOnReadAchievementsComplete").args);
		assertArrayEquals(new Object[] {false}, Engine.last("NativeCallback_GooglePlayOnScoreSubmitted").args);
		Engine.Call loaded = Engine.last("NativeCallback_GooglePlayOnLeaderboardScoresLoaded");
		// A refused score read reports an empty row array and false in args[2].
		assertEquals(0, ((Object[]) loaded.args[0]).length);
		assertEquals(false, loaded.args[2]);
		assertNull(shadowOf(app).getNextStartedActivityForResult());
		// SignOut before sign-in reports no completion.
		assertNull(Engine.last("NativeCallback_GooglePlayOnSignOutComplete"));
		assertEquals(0, gps.getAchievementsDetails().length);
	}

	@Test
	public void scoreReadsMergeRowsAndKeepTheHigherScore() {
		signIn();
		gps.writeOnlineStats(new int[] {1, 2}, new long[] {120, 300});
		idle();
		Engine.clear();

		// One player on two leaderboards: one row, ranked only from the sort column's leaderboard.
		gps.readOnlineStatsByRank(new int[] {1, 2}, 1, 10, 2);
		Engine.Call call = scoresLoaded();
		assertEquals(1, ((Object[]) call.args[0]).length);
		// With 2 as the last argument the row gets rank 0; with 5 below it keeps -1.
		assertEquals(0, ((OnlineStatsRow) ((Object[]) call.args[0])[0]).mRank);
		for (Object cell : (Object[]) call.args[1]) {
			// Every cell points at row 0, because both leaderboards hold the same player.
			assertEquals(0, ((OnlineStatsColumn) cell).mOnlineStatsRowInd);
		}
		gps.readOnlineStatsByRank(new int[] {1, 2}, 1, 10, 5);
		assertEquals(-1, ((OnlineStatsRow) ((Object[]) scoresLoaded().args[0])[0]).mRank);

		// The player's own pass raises a lower cell and leaves a higher one; a zero cell is not read.
		ArrayList<OnlineStatsRow> rows = new ArrayList<>(List.of(new OnlineStatsRow("local_player", 0, "Local Player")));
		ArrayList<OnlineStatsColumn> cells = new ArrayList<>(List.of(new OnlineStatsColumn(1, 50, 0),
				new OnlineStatsColumn(2, 500, 0), new OnlineStatsColumn(3, 0, 0)));
		// Incoming cells 50, 500 and 0 meet stored scores 120 and 300: 50 is raised to 120, 500
		// stays, and the zero cell is not read, so it stays 0.
		gps.readOnlineScoreStats(new int[] {1, 2, 3}, 1, rows, cells);
		call = scoresLoaded();
		assertEquals(120, score(call, 0));
		assertEquals(500, score(call, 1));
		assertEquals(0, score(call, 2));
		assertEquals(true, call.args[2]);

		// With no positive cell there is nothing to read again, and the cells come back as they are.
		gps.readOnlineScoreStats(new int[] {3}, 1, rows, new ArrayList<>(List.of(new OnlineStatsColumn(3, 0, 0))));
		call = scoresLoaded();
		assertEquals(0, score(call, 0));
		assertEquals(true, call.args[2]);
	}

	/** A task that ends only when told to, as the Play Games tasks do. */
	private static class Task extends CommonTask<Task> {
		private final boolean reusable;

		Task(boolean reusable) {
			this.reusable = reusable;
		}

		@Override
		public boolean isAvailable() {
			return !isInProgress();
		}

		@Override
		public boolean isCancellable() {
			return true;
		}

		@Override
		public boolean isPausable() {
			return false;
		}

		@Override
		public boolean isReusable() {
			return reusable;
		}

		@Override
		public boolean isSupported() {
			return true;
		}
	}

	/**
	 * Records the name of each callback in the order it arrives, so tests can compare whole
	 * sequences.
	 */
	private static class Recorder extends CommonTask.CallbacksListener<Task> {
		final List<String> events = new ArrayList<>();

		@Override
		void onStarted(Task task) {
			events.add("started");
		}

		@Override
		void onSuccess(Task task) {
			events.add("success");
		}

		@Override
		void onFailed(Task task) {
			events.add("failed");
		}

		@Override
		void onCancelled(Task task) {
			events.add("cancelled");
		}

		@Override
		void onFinished(Task task) {
			events.add("finished");
		}

		@Override
		void onCleared(Task task) {
			events.add("cleared");
		}
	}

	@Test
	public void taskRunsEndAndClearKeepingOnlyKeptListeners() {
		Task task = new Task(true);
		Recorder kept = new Recorder();
		Recorder once = new Recorder();
		// true keeps the listener across clears; the listener added with false is dropped after
		// its first clear, so it sees exactly four events.
		assertTrue(task.addCallbackListener(kept, true));
		assertTrue(task.addCallbackListener(once, false));

		assertTrue(task.start());
		assertTrue(task.success());
		// success() runs success, finished and cleared in that order before it returns.
		assertEquals(List.of("started", "success", "finished", "cleared"), once.events);
		assertTrue(task.isSuccessful() && task.isCleared());

		assertTrue(task.start());
		task.fail();
		assertTrue(task.start());
		// Failing and cancelling also finish and clear each run, as the kept listener's twelve
		// events show.
		assertFalse(task.cancel());
		assertEquals(4, once.events.size());
		assertEquals(List.of("started", "success", "finished", "cleared", "started", "failed", "finished", "cleared",
				"started", "cancelled", "finished", "cleared"), kept.events);
		// isSuccessful reflects only the last run, which was cancelled.
		assertFalse(task.isSuccessful());

		// A task that is not reusable runs once.
		Task single = new Task(false);
		assertTrue(single.start());
		assertTrue(single.success());
		// Once the non-reusable task has succeeded, both start and success return false.
		assertFalse(single.start());
		assertFalse(single.success());
	}

	@Test
	public void restartingOrClearingARunningTaskClearsItOnce() {
		Task task = new Task(true);
		Recorder kept = new Recorder();
		task.addCallbackListener(kept, true);
		assertTrue(task.start());
		// Starting a running task cancels, finishes and clears the current run before starting
		// again; clear() on a running task does the same once.
		assertTrue(task.start());
		assertTrue(task.clear());
		assertEquals(List.of("started", "cancelled", "finished", "cleared", "started", "cancelled", "finished", "cleared"),
				kept.events);
	}
}
