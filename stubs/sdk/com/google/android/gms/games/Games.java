/*
 * Stand-in for com.google.android.gms.games.Games (Google Play Games services): the entry points of
 * an in-memory games service for the one local player. The service starts afresh with each
 * application that builds a client; its achievements and leaderboards are the ids in the app's
 * achievement_ids and leaderboard_ids string arrays.
 */
package com.google.android.gms.games;

import android.content.Context;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
	public static final Api<Void> API = new Api<Void>("Games.API");
	public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

	/**
	 * Null until the first client is built, unlike Play services, where these are always set.
	 */
	public static Achievements Achievements = null;
	public static Leaderboards Leaderboards = null;
	public static Players Players = null;
	public static RealTimeMultiplayer RealTimeMultiplayer = null;
	public static Invitations Invitations = null;

	private static Context sApplication = null;
	private static boolean sSignInRequired = false;

	private Games() {
	}

	/** Called when a client is built: a new application gets a new service. */
	public static void start(Context context) {
		Context application = context.getApplicationContext();
		if (application == sApplication) {
			return;
		}
		sApplication = application;
		sSignInRequired = false;
		Players = new Players();
		Achievements = new Achievements(ids(application, "achievement_ids"));
		Leaderboards = new Leaderboards(ids(application, "leaderboard_ids"));
		RealTimeMultiplayer = new RealTimeMultiplayer();
		Invitations = new Invitations();
	}

	/** Whether connecting needs the player to pick an account first (the run's or test's part). */
	public static void setSignInRequired(boolean required) {
		sSignInRequired = required;
	}

	public static boolean isSignInRequired() {
		return sSignInRequired;
	}

	/** The status of a request made through this client: refused unless it is connected. */
	public static Status statusOf(GoogleApiClient client) {
		// A client that is not connected gets status 4 here; Play services throws
		// IllegalStateException for most games calls.
		return new Status(client.isConnected() ? 0 : Status.SIGN_IN_REQUIRED);
	}

	public static PendingResult<Status> signOut(GoogleApiClient client) {
		// Only reports the status; nothing is signed out here, unlike Play services.
		return new PendingResult<Status>(statusOf(client));
	}

	private static String[] ids(Context application, String name) {
		int id = application.getResources().getIdentifier(name, "array", application.getPackageName());
		return id == 0 ? new String[0] : application.getResources().getStringArray(id);
	}
}
