/*
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener
 * (Google Play Games services).
 */
package com.google.android.gms.games.multiplayer.realtime;

public interface RealTimeMessageReceivedListener {
	void onRealTimeMessageReceived(RealTimeMessage message);
}
