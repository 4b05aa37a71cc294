/*
 * Stand-in for com.google.android.gms.games.Players (Google Play Games services): the one local
 * player, known to the service once signed in.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Players {
	public static class LoadPlayersResult implements Result, Releasable {
		private final Status mStatus;
		private final PlayerBuffer mPlayers;

		LoadPlayersResult(Status status, PlayerBuffer players) {
			mStatus = status;
			mPlayers = players;
		}

		@Override
		public Status getStatus() {
			return mStatus;
		}

		public PlayerBuffer getPlayers() {
			return mPlayers;
		}

		@Override
		public void release() {
			mPlayers.release();
		}
	}

	/**
	 * A fixed player for every run, in place of the signed-in account's own id and name.
	 */
	public static final Player LOCAL_PLAYER = new Player("local_player", "Local Player");

	public Player getCurrentPlayer(GoogleApiClient client) {
		return client.isConnected() ? LOCAL_PLAYER : null;
	}

	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
		Status status = Games.statusOf(client);
		List<Player> players = new ArrayList<Player>();
		// Any other id gives an empty buffer, though Play services would load that player.
		if (status.isSuccess() && LOCAL_PLAYER.getPlayerId().equals(playerId)) {
			players.add(LOCAL_PLAYER);
		}
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(status, new PlayerBuffer(players)));
	}
}
