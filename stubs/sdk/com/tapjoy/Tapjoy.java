/*
 * Stand-in for the Tapjoy SDK (com.tapjoy.Tapjoy): the static calls the game makes. Answers reach the
 * listeners later on the main looper. Connecting succeeds for a non-empty app id. The user's actions
 * are the static calls close() (leaves the content on screen), earn(currencyName, amount), and on the
 * content shown rewardRequest(itemId, quantity) and purchaseRequest(productId), which hand the game a
 * TJActionRequest and return it; reachable from a run as "com.tapjoy.Tapjoy earn coins 25".
 */
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Hashtable;

public class Tapjoy
{
	private static boolean connected;
	private static TJEarnedCurrencyListener earnedCurrencyListener;
	private static TJVideoListener videoListener;
	private static String currency = "";
	private static int balance;
	private static TJPlacement shown;

	/**
	 * Ignores flags and checks nothing but a non-empty id, where the SDK validates the key with
	 * its servers.
	 */
	public static void connect(Context context, final String appId, Hashtable<String, Object> flags, final TJConnectListener listener)
	{
		connected = false;
		post(() -> {
			if (appId == null || appId.isEmpty())
			{
				listener.onConnectFailure();
				return;
			}
			connected = true;
			listener.onConnectSuccess();
		});
	}

	/**
	 * Empty in this stub; the SDK turns on its debug logging.
	 */
	public static void setDebugEnabled(boolean enable) {}

	public static boolean isConnected()
	{
		return connected;
	}

	public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener)
	{
		earnedCurrencyListener = listener;
	}

	public static void setVideoListener(TJVideoListener listener)
	{
		videoListener = listener;
	}

	public static void getCurrencyBalance(final TJGetCurrencyBalanceListener listener)
	{
		// Answers from the local counters, not from the Tapjoy servers the SDK asks.
		post(() -> {
			if (connected)
			{
				listener.onGetCurrencyBalanceResponse(currency, balance);
			}
			else
			{
				listener.onGetCurrencyBalanceResponseFailure("not connected");
			}
		});
	}

	/**
	 * Empty, like onActivityStop, where the SDK tracks sessions.
	 */
	public static void onActivityStart(Activity activity) {}

	public static void onActivityStop(Activity activity) {}

	static void showing(TJPlacement placement)
	{
		shown = placement;
	}

	/** The user leaves the content on screen. */
	public static void close()
	{
		final TJPlacement placement = shown;
		shown = null;
		if (placement != null)
		{
			post(() -> placement.dismissed());
		}
	}

	/** The user earns currency, for example by completing an offer. */
	public static void earn(final String currencyName, final int amount)
	{
		currency = currencyName;
		balance += amount;
		post(() -> {
			if (earnedCurrencyListener != null)
			{
				earnedCurrencyListener.onEarnedCurrency(currencyName, amount);
			}
		});
	}

	/** The content on screen gives the user quantity of the item. */
	public static TJActionRequest rewardRequest(final String itemId, final int quantity)
	{
		final TJPlacement placement = shown;
		final TJActionRequest request = new TJActionRequest();
		if (placement != null)
		{
			post(() -> placement.rewardRequested(request, itemId, quantity));
		}
		return request;
	}

	/** The content on screen asks the game to sell the user the product. */
	public static TJActionRequest purchaseRequest(final String productId)
	{
		final TJPlacement placement = shown;
		final TJActionRequest request = new TJActionRequest();
		if (placement != null)
		{
			post(() -> placement.purchaseRequested(request, productId));
		}
		return request;
	}

	static void post(Runnable answer)
	{
		new Handler(Looper.getMainLooper()).post(answer);
	}
}
