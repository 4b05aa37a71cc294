/*
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer (Google Play
 * Games services).
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface RealTimeMultiplayer {
	void create(GoogleApiClient client, RoomConfig config);

	void join(GoogleApiClient client, RoomConfig config);

	void declineInvitation(GoogleApiClient client, String invitationId);

	void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId);

	Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart);

	Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers);

	int sendUnreliableMessageToOthers(GoogleApiClient client, byte[] messageData, String roomId);
}
