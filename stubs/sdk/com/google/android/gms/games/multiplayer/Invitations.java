/*
 * Stand-in for com.google.android.gms.games.multiplayer.Invitations (Google Play Games services):
 * the inbox screen and the listener that hears of invitations while its client is connected.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class Invitations {
	private GoogleApiClient mClient;
	private OnInvitationReceivedListener mListener;

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.games.SHOW_INVITATIONS");
	}

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		mClient = client;
		mListener = listener;
	}

	/** Tells the registered listener of a new invitation, later on the main looper. */
	public void deliver(final Invitation invitation) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// If no listener is registered when the post runs, the invitation is dropped, not
				// kept for a later listener.
				if (mListener != null && mClient.isConnected()) {
					mListener.onInvitationReceived(invitation);
				}
			}
		});
	}
}
