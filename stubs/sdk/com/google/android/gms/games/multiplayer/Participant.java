/*
 * Stand-in for com.google.android.gms.games.multiplayer.Participant (Google Play Games services): a
 * player's place in a room or invitation.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {
	private final String mParticipantId;
	private final Player mPlayer;

	public Participant(String participantId, Player player) {
		mParticipantId = participantId;
		mPlayer = player;
	}

	public String getParticipantId() {
		return mParticipantId;
	}

	public Player getPlayer() {
		return mPlayer;
	}

	public String getDisplayName() {
		return mPlayer.getDisplayName();
	}

	/** The service holds no pictures. */
	public Uri getIconImageUri() {
		// Always null here, whereas the library gives the player's icon when one exists.
		return null;
	}
}
