/*
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.Room (Google Play Games services):
 * a real-time room and its participants.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.List;

/**
 * A class built from an id and a participant list here, whereas in Play Games services Room is an
 * interface that also reports the room's status, creator and creation time.
 */
public class Room {
	private final String mRoomId;
	private final ArrayList<Participant> mParticipants;

	public Room(String roomId, List<Participant> participants) {
		mRoomId = roomId;
		mParticipants = new ArrayList<Participant>(participants);
	}

	void add(Participant participant) {
		mParticipants.add(participant);
	}

	void remove(Participant participant) {
		mParticipants.remove(participant);
	}

	public String getRoomId() {
		return mRoomId;
	}

	public ArrayList<Participant> getParticipants() {
		return new ArrayList<Participant>(mParticipants);
	}

	public ArrayList<String> getParticipantIds() {
		ArrayList<String> ids = new ArrayList<String>();
		for (Participant participant : mParticipants) {
			ids.add(participant.getParticipantId());
		}
		return ids;
	}

	/** The participant id of a player in this room, or null. */
	public String getParticipantId(String playerId) {
		for (Participant participant : mParticipants) {
			if (participant.getPlayer().getPlayerId().equals(playerId)) {
				return participant.getParticipantId();
			}
		}
		return null;
	}
}
