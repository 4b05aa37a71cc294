/*
 * Stand-in for com.google.android.gms.games.multiplayer.OnInvitationReceivedListener (Google Play
 * Games services).
 */
package com.google.android.gms.games.multiplayer;

public interface OnInvitationReceivedListener {
	void onInvitationReceived(Invitation invitation);

	void onInvitationRemoved(String invitationId);
}
