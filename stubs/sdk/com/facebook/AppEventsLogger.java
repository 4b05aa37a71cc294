/*
 * Stand-in for the Facebook SDK's com.facebook.AppEventsLogger (not served by any registry): only
 * the members the game calls. It keeps the logged events and the app's activation in public static
 * fields, where a test reads them, and prints each, so that a run shows it.
 */
package com.facebook;

import android.content.Context;
import android.os.Bundle;
import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger
{
	/** One logged event; valueToSum and params are null for a plain event. */
	public static class Event
	{
		public final String name;
		public final Double valueToSum;
		public final Bundle params;

		Event(String name, Double valueToSum, Bundle params)
		{
			this.name = name;
			this.valueToSum = valueToSum;
			this.params = params;
		}

		@Override
		public String toString()
		{
			return name + (valueToSum == null ? "" : " " + valueToSum + " " + params);
		}
	}

	public static final List<Event> events = new ArrayList<>();
	public static boolean active;

	public static void clear()
	{
		events.clear();
		active = false;
	}

	public static AppEventsLogger newLogger(Context context)
	{
		return new AppEventsLogger();
	}

	private static void add(Event event)
	{
		events.add(event);
		System.out.println("facebook event " + event);
	}

	public void logEvent(String name)
	{
		add(new Event(name, null, null));
	}

	public void logEvent(String name, double valueToSum, Bundle params)
	{
		add(new Event(name, valueToSum, new Bundle(params)));
	}

	public static void activateApp(Context context)
	{
		active = true;
		System.out.println("facebook activate");
	}

	public static void deactivateApp(Context context)
	{
		active = false;
		System.out.println("facebook deactivate");
	}
}
