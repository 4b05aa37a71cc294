/*
 * Stand-in for Flurry Analytics' com.flurry.android.FlurryAgent (not served by any registry): only
 * the members the game calls. It keeps what the game sends in public static fields, where a test
 * reads it, and prints each call, so that a run shows it.
 */
package com.flurry.android;

import android.content.Context;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class FlurryAgent
{
	/** One logged event; a timed event is open until endTimedEvent. */
	public static class Event
	{
		public final String name;
		public final Map<String, String> params;
		public final boolean timed;
		public boolean ended;

		Event(String name, Map<String, String> params, boolean timed)
		{
			this.name = name;
			this.params = params;
			this.timed = timed;
		}

		@Override
		public String toString()
		{
			return name + (params.isEmpty() ? "" : " " + params) + (timed ? (ended ? " timed, ended" : " timed") : "");
		}
	}

	public static final int AGENT_VERSION = 1;

	public static String apiKey;
	public static boolean builderLogEnabled;
	public static int sessionsStarted;
	public static boolean inSession;
	public static final List<Event> events = new ArrayList<>();
	/** Each error as {id, message, error class}. */
	public static final List<String[]> errors = new ArrayList<>();
	public static final Map<String, Object> settings = new HashMap<>();

	/** Back to a fresh agent. */
	public static void clear()
	{
		apiKey = null;
		builderLogEnabled = false;
		sessionsStarted = 0;
		inSession = false;
		events.clear();
		errors.clear();
		settings.clear();
	}

	private static void print(String text)
	{
		System.out.println("flurry " + text);
	}

	private static void set(String name, Object value)
	{
		settings.put(name, value);
		print(name + " " + value);
	}

	public static class Builder
	{
		private boolean logEnabled;

		public Builder withLogEnabled(boolean enabled)
		{
			logEnabled = enabled;
			return this;
		}

		public void build(Context context, String key)
		{
			apiKey = key;
			builderLogEnabled = logEnabled;
			print("build " + key);
		}
	}

	public static void init(Context context, String key)
	{
		apiKey = key;
		print("init " + key);
	}

	/**
	 * Always 1 in this stub, where the library returns its own agent version.
	 */
	public static int getAgentVersion()
	{
		return AGENT_VERSION;
	}

	public static void onStartSession(Context context, String key)
	{
		sessionsStarted++;
		inSession = true;
		print("session start " + key);
	}

	public static void onEndSession(Context context)
	{
		inSession = false;
		print("session end");
	}

	public static void logEvent(String name, boolean timed)
	{
		logEvent(name, new HashMap<String, String>(), timed);
	}

	public static void logEvent(String name, Map<String, String> params, boolean timed)
	{
		Event event = new Event(name, new TreeMap<>(params), timed);
		events.add(event);
		print("event " + event);
	}

	public static void endTimedEvent(String name)
	{
		for (int i = events.size() - 1; i >= 0; i--)
		{
			Event event = events.get(i);
			if (event.timed && !event.ended && event.name.equals(name))
			{
				event.ended = true;
				print("event end " + name);
				return;
			}
		}
	}

	public static void onError(String id, String message, String errorClass)
	{
		errors.add(new String[] {id, message, errorClass});
		print("error " + id + ": " + message);
	}

	public static void setCaptureUncaughtExceptions(boolean enabled) { set("captureUncaughtExceptions", enabled); }
	public static void setContinueSessionMillis(long millis) { set("continueSessionMillis", millis); }
	public static void setLogEnabled(boolean enabled) { set("logEnabled", enabled); }
	public static void setLogEvents(boolean enabled) { set("logEvents", enabled); }
	public static void setLogLevel(int level) { set("logLevel", level); }
	public static void setReportLocation(boolean enabled) { set("reportLocation", enabled); }
	public static void setVersionName(String name) { set("versionName", name); }
	public static void setUserId(String id) { set("userId", id); }
	public static void setAge(int age) { set("age", age); }
	public static void setGender(byte gender) { set("gender", gender); }
}
