/*
 * Stand-in for com.google.android.gms.common.api.GoogleApiClient (Google Play services): connects
 * the local player to the in-memory games service. connect() answers later on the main looper
 * through the registered callbacks; while Games.setSignInRequired(true) holds (the player has not
 * picked an account yet), it fails with a resolution that starts the sign-in screen for a result.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(android.os.Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final Context mContext;

		public Builder(Context context) {
			mContext = context;
		}

		public Builder addApi(Api<?> api) {
			// The api is ignored; Play services records it, and its build() throws when none was
			// added.
			return this;
		}

		/**
		 * The scope is ignored, unlike Play services, which requests it at sign-in.
		 */
		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			Games.start(mContext);
			return new GoogleApiClient(mContext);
		}
	}

	private final Context mContext;
	private final List<ConnectionCallbacks> mConnectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> mFailedListeners = new ArrayList<OnConnectionFailedListener>();
	private boolean mConnected = false;
	private boolean mConnecting = false;

	GoogleApiClient(Context context) {
		mContext = context;
	}

	public Context getContext() {
		return mContext;
	}

	public void registerConnectionCallbacks(ConnectionCallbacks callbacks) {
		// A callback added while already connected is not told here; Play services calls its
		// onConnected at once.
		mConnectionCallbacks.add(callbacks);
	}

	public void registerConnectionFailedListener(OnConnectionFailedListener listener) {
		mFailedListeners.add(listener);
	}

	public boolean isConnected() {
		return mConnected;
	}

	public boolean isConnecting() {
		return mConnecting;
	}

	public void connect() {
		if (mConnected || mConnecting) {
			return;
		}
		mConnecting = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!mConnecting) {
					return;
				}
				mConnecting = false;
				if (Games.isSignInRequired()) {
					ConnectionResult result = new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED,
							new Intent("com.google.android.gms.games.SIGN_IN"));
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(mFailedListeners)) {
						listener.onConnectionFailed(result);
					}
					return;
				}
				mConnected = true;
				for (ConnectionCallbacks callbacks : new ArrayList<ConnectionCallbacks>(mConnectionCallbacks)) {
					callbacks.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		mConnected = false;
		mConnecting = false;
	}
}
