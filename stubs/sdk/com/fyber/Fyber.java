/*
 * Stand-in for the Fyber SDK's entry point com.fyber.Fyber (not served by any registry): the
 * with(...).withSecurityToken(...).start() chain FyberAndroid calls. It remembers the app that was
 * started, and whether the network has ads to give (setAdsAvailable, called by a run or a test).
 */
package com.fyber;

import android.app.Activity;

public class Fyber {
	private static String startedAppId = null;
	private static boolean adsAvailable = true;

	private final String appId;

	private Fyber(String appId) {
		this.appId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	/**
	 * The token is ignored and not kept.
	 */
	public Fyber withSecurityToken(String token) {
		return this;
	}

	public Settings start() {
		startedAppId = appId;
		return new Settings();
	}

	/** The app id given to the last start(), or null before any start. */
	public static String startedAppId() {
		return startedAppId;
	}

	/** Whether the network answers requests with an ad; a run or a test sets it. */
	public static void setAdsAvailable(boolean available) {
		adsAvailable = available;
	}

	public static boolean adsAvailable() {
		return adsAvailable;
	}

	public static class Settings {
		public boolean notifyUserOnCompletion = true;
		public boolean notifyUserOnReward = true;

		public Settings notifyUserOnCompletion(boolean notify) {
			notifyUserOnCompletion = notify;
			return this;
		}

		public Settings notifyUserOnReward(boolean notify) {
			notifyUserOnReward = notify;
			return this;
		}
	}
}
