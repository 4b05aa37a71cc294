/*
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer (Google Play
 * Games services): the local player's real-time room. A room made by create() connects once the
 * players invited or auto-matched have joined; a room joined from an invitation connects at once,
 * as its inviter is there. Answers go to the RoomConfig's listeners later on the main looper.
 * The other players are the run's or the test's part, through the static peer* methods; the
 * static *Result methods give what the screens return when the player picks something.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Holds one room at a time: create or join overwrites mRoom and mConfig, and every static peer*
 * and *Result method works on the single instance in Games.RealTimeMultiplayer, so a second create
 * drops the first room's state.
 */
public class RealTimeMultiplayer {
	public static final int STATUS_OK = 0;
	public static final int STATUS_CLIENT_RECONNECT_REQUIRED = 2;
	public static final int STATUS_ROOM_NOT_JOINED = 7004;
	public static final int STATUS_INVITATION_UNKNOWN = 7007;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Invitation> mInvitations = new LinkedHashMap<String, Invitation>();
	private final Map<String, Room> mInvitationRooms = new LinkedHashMap<String, Room>();
	private final Map<String, LinkedList<byte[]>> mReceived = new LinkedHashMap<String, LinkedList<byte[]>>();
	private int mCount = 0;
	private Room mRoom;
	private RoomConfig mConfig;
	private int mNeeded;
	private boolean mConnected;

	private static RealTimeMultiplayer service() {
		return Games.RealTimeMultiplayer;
	}

	private static Participant participant(Player player) {
		// Participant ids here are the player id with a p_ prefix, so a peer can be named by
		// player id; in Play Games services they are separate ids that must be looked up.
		return new Participant("p_" + player.getPlayerId(), player);
	}

	public void create(GoogleApiClient client, final RoomConfig config) {
		if (!client.isConnected()) {
			post(() -> config.getRoomUpdateListener().onRoomCreated(STATUS_CLIENT_RECONNECT_REQUIRED, null));
			return;
		}
		Bundle criteria = config.getAutoMatchCriteria();
		int autoMatched = criteria == null ? 0 : criteria.getInt("min_automatch_players");
		final Room room = new Room("room_" + ++mCount, Arrays.asList(participant(Players.LOCAL_PLAYER)));
		// The room connects only once peerJoins has brought this many others: two invited ids plus
		// min_automatch_players 1 needs three. create itself never connects the room, even when
		// the count is 0.
		enter(room, config, config.getInvitedPlayerIds().length + autoMatched);
		post(() -> config.getRoomUpdateListener().onRoomCreated(STATUS_OK, room));
		if (config.getInvitedPlayerIds().length > 0) {
			final List<String> invited = new ArrayList<String>();
			for (String playerId : config.getInvitedPlayerIds()) {
				invited.add("p_" + playerId);
			}
			post(() -> config.getRoomStatusUpdateListener().onPeerInvitedToRoom(room, invited));
		}
		if (autoMatched > 0) {
			post(() -> config.getRoomStatusUpdateListener().onRoomAutoMatching(room));
		}
	}

	public void join(GoogleApiClient client, final RoomConfig config) {
		mInvitations.remove(config.getInvitationId());
		final Room room = mInvitationRooms.remove(config.getInvitationId());
		if (!client.isConnected() || room == null) {
			final int status = room == null ? STATUS_INVITATION_UNKNOWN : STATUS_CLIENT_RECONNECT_REQUIRED;
			post(() -> config.getRoomUpdateListener().onJoinedRoom(status, null));
			return;
		}
		room.add(participant(Players.LOCAL_PLAYER));
		enter(room, config, room.getParticipants().size() - 1);
		post(() -> config.getRoomUpdateListener().onJoinedRoom(STATUS_OK, room));
		connectWhenComplete();
	}

	public void declineInvitation(GoogleApiClient client, String invitationId) {
		mInvitations.remove(invitationId);
		mInvitationRooms.remove(invitationId);
	}

	public void leave(GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		final boolean inRoom = mRoom != null && mRoom.getRoomId().equals(roomId);
		if (inRoom) {
			mRoom = null;
			mConnected = false;
		}
		post(() -> listener.onLeftRoom(inRoom ? STATUS_OK : STATUS_ROOM_NOT_JOINED, roomId));
	}

	public Intent getWaitingRoomIntent(GoogleApiClient client, Room room, int minParticipantsToStart) {
		// minParticipantsToStart is ignored here; the library's waiting room uses it to decide
		// when play can start.
		return new Intent("com.google.android.gms.games.SHOW_REAL_TIME_WAITING_ROOM").putExtra("room_id", room.getRoomId());
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		return new Intent("com.google.android.gms.games.SELECT_OPPONENTS").putExtra("min_players", minPlayers)
				.putExtra("max_players", maxPlayers);
	}

	/** Delivers to every other participant of the connected room; 0 when sent. */
	public int sendUnreliableMessageToOthers(GoogleApiClient client, byte[] messageData, String roomId) {
		if (!client.isConnected() || !mConnected || !mRoom.getRoomId().equals(roomId)) {
			return STATUS_ROOM_NOT_JOINED;
		}
		// Nothing leaves the device: each other participant gets its own copy, queued under its
		// player id, which peerReceives hands out in sending order.
		for (Participant participant : others()) {
			String playerId = participant.getPlayer().getPlayerId();
			if (!mReceived.containsKey(playerId)) {
				mReceived.put(playerId, new LinkedList<byte[]>());
			}
			mReceived.get(playerId).add(messageData.clone());
		}
		return STATUS_OK;
	}

	private void enter(Room room, RoomConfig config, int needed) {
		mRoom = room;
		mConfig = config;
		mNeeded = needed;
		mConnected = false;
	}

	private List<Participant> others() {
		List<Participant> others = new ArrayList<Participant>();
		for (Participant participant : mRoom.getParticipants()) {
			if (participant.getPlayer() != Players.LOCAL_PLAYER) {
				others.add(participant);
			}
		}
		return others;
	}

	private void connectWhenComplete() {
		final List<Participant> others = others();
		if (mConnected || others.size() < mNeeded) {
			return;
		}
		mConnected = true;
		final Room room = mRoom;
		final RoomConfig config = mConfig;
		post(() -> {
			List<String> ids = new ArrayList<String>();
			for (Participant participant : others) {
				ids.add(participant.getParticipantId());
			}
			config.getRoomStatusUpdateListener().onPeersConnected(room, ids);
			for (String id : ids) {
				config.getRoomStatusUpdateListener().onP2PConnected(id);
			}
			config.getRoomStatusUpdateListener().onConnectedToRoom(room);
			config.getRoomUpdateListener().onRoomConnected(STATUS_OK, room);
		});
	}

	private void post(Runnable runnable) {
		mHandler.post(runnable);
	}

	private Participant peer(String playerId) {
		for (Participant participant : mRoom == null ? new ArrayList<Participant>() : others()) {
			if (participant.getPlayer().getPlayerId().equals(playerId)) {
				return participant;
			}
		}
		throw new IllegalStateException(playerId + " is not in the local player's room");
	}

	/** Another player invites the local one to a room of their own. */
	public static Invitation peerInvites(String playerId, String displayName) {
		RealTimeMultiplayer service = service();
		Participant inviter = participant(new Player(playerId, displayName));
		Invitation invitation = new Invitation("invitation_" + ++service.mCount, inviter);
		service.mInvitations.put(invitation.getInvitationId(), invitation);
		service.mInvitationRooms.put(invitation.getInvitationId(), new Room("room_" + ++service.mCount, Arrays.asList(inviter)));
		Games.Invitations.deliver(invitation);
		return invitation;
	}

	/** Another player, invited or auto-matched, joins the local player's room. */
	public static void peerJoins(String playerId, String displayName) {
		final RealTimeMultiplayer service = service();
		if (service.mRoom == null) {
			throw new IllegalStateException("the local player is in no room");
		}
		final Participant participant = participant(new Player(playerId, displayName));
		final Room room = service.mRoom;
		final RoomConfig config = service.mConfig;
		room.add(participant);
		service.post(() -> config.getRoomStatusUpdateListener().onPeerJoined(room, Arrays.asList(participant.getParticipantId())));
		service.connectWhenComplete();
	}

	public static void peerSends(String playerId, byte[] messageData) {
		final RealTimeMultiplayer service = service();
		final RealTimeMessage message = new RealTimeMessage(service.peer(playerId).getParticipantId(), messageData.clone());
		final RoomConfig config = service.mConfig;
		service.post(() -> config.getMessageReceivedListener().onRealTimeMessageReceived(message));
	}

	/** The oldest message the local player sent to that player and not yet taken, or null. */
	public static byte[] peerReceives(String playerId) {
		LinkedList<byte[]> received = service().mReceived.get(playerId);
		return received == null ? null : received.poll();
	}

	/** Another player leaves the room. */
	public static void peerLeaves(String playerId) {
		final RealTimeMultiplayer service = service();
		final Participant participant = service.peer(playerId);
		final Room room = service.mRoom;
		final RoomConfig config = service.mConfig;
		room.remove(participant);
		service.post(() -> config.getRoomStatusUpdateListener().onPeerLeft(room, Arrays.asList(participant.getParticipantId())));
	}

	/** Another player's connection drops. */
	public static void peerDrops(String playerId) {
		final RealTimeMultiplayer service = service();
		final Participant participant = service.peer(playerId);
		final Room room = service.mRoom;
		final RoomConfig config = service.mConfig;
		room.remove(participant);
		service.post(() -> {
			config.getRoomStatusUpdateListener().onPeersDisconnected(room, Arrays.asList(participant.getParticipantId()));
			config.getRoomStatusUpdateListener().onP2PDisconnected(participant.getParticipantId());
		});
	}

	/** What the select-opponents screen returns when the player picks these players. */
	public static Intent opponentsSelectedResult(String[] playerIds, int minAutoMatchPlayers, int maxAutoMatchPlayers) {
		return new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList(playerIds)))
				.putExtra("min_automatch_players", minAutoMatchPlayers).putExtra("max_automatch_players", maxAutoMatchPlayers);
	}

	/** What the inbox screen returns when the player picks this pending invitation. */
	public static Intent invitationPickedResult(String invitationId) {
		Invitation invitation = service().mInvitations.get(invitationId);
		if (invitation == null) {
			throw new IllegalStateException("no pending invitation " + invitationId);
		}
		return new Intent().putExtra("invitation", invitation);
	}
}
