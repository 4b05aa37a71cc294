/*
 * Stand-in for a Tapjoy placement (com.tapjoy.TJPlacement): requesting content caches it when Tapjoy is
 * connected; showing uncached content fails the request. Shown content hands the listener the user's
 * reward and purchase requests (Tapjoy.rewardRequest, Tapjoy.purchaseRequest).
 */
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
	private final String name;
	private final TJPlacementListener listener;
	private boolean ready;

	public TJPlacement(Context context, String placementName, TJPlacementListener placementListener)
	{
		name = placementName;
		listener = placementListener;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Loads nothing in this stub, unlike the SDK: success and readiness follow only
	 * Tapjoy.isConnected.
	 */
	public void requestContent()
	{
		Tapjoy.post(() -> {
			if (!Tapjoy.isConnected())
			{
				listener.onRequestFailure(this, new TJError("not connected"));
				return;
			}
			listener.onRequestSuccess(this);
			ready = true;
			listener.onContentReady(this);
		});
	}

	public boolean isContentReady()
	{
		return ready;
	}

	/**
	 * Displays nothing in this stub, unlike the SDK, which opens the content.
	 */
	public void showContent()
	{
		if (!ready)
		{
			Tapjoy.post(() -> listener.onRequestFailure(this, new TJError("no content")));
			return;
		}
		ready = false;
		Tapjoy.showing(this);
		Tapjoy.post(() -> listener.onContentShow(this));
	}

	void dismissed()
	{
		listener.onContentDismiss(this);
	}

	void rewardRequested(TJActionRequest request, String itemId, int quantity)
	{
		listener.onRewardRequest(this, request, itemId, quantity);
	}

	void purchaseRequested(TJActionRequest request, String productId)
	{
		listener.onPurchaseRequest(this, request, productId);
	}
}
