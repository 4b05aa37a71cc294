/*
 * Stand-in for com.google.android.gms.games.multiplayer.realtime.RoomConfig (Google Play Games
 * services): what a room is made or joined with, and the listeners that hear about it.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import java.util.ArrayList;

public final class RoomConfig {
	public static final class Builder {
		private final RoomConfig mConfig = new RoomConfig();

		Builder(RoomUpdateListener listener) {
			mConfig.mRoomUpdateListener = listener;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			mConfig.mMessageReceivedListener = listener;
			return this;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			mConfig.mRoomStatusUpdateListener = listener;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			mConfig.mInvitationId = invitationId;
			return this;
		}

		public Builder setVariant(int variant) {
			mConfig.mVariant = variant;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			mConfig.mInvitedPlayerIds.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle autoMatchCriteria) {
			mConfig.mAutoMatchCriteria = autoMatchCriteria;
			return this;
		}

		public RoomConfig build() {
			// Returns the builder's own config rather than a new one, so builder calls made after
			// build() still change it.
			return mConfig;
		}
	}

	private RoomUpdateListener mRoomUpdateListener;
	private RoomStatusUpdateListener mRoomStatusUpdateListener;
	private RealTimeMessageReceivedListener mMessageReceivedListener;
	private String mInvitationId;
	private int mVariant = -1;
	private final ArrayList<String> mInvitedPlayerIds = new ArrayList<String>();
	private Bundle mAutoMatchCriteria;

	private RoomConfig() {
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	public static Bundle createAutoMatchCriteria(int minAutoMatchPlayers, int maxAutoMatchPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt("min_automatch_players", minAutoMatchPlayers);
		criteria.putInt("max_automatch_players", maxAutoMatchPlayers);
		criteria.putLong("exclusive_bit_mask", exclusiveBitMask);
		return criteria;
	}

	public RoomUpdateListener getRoomUpdateListener() {
		return mRoomUpdateListener;
	}

	public RoomStatusUpdateListener getRoomStatusUpdateListener() {
		return mRoomStatusUpdateListener;
	}

	public RealTimeMessageReceivedListener getMessageReceivedListener() {
		return mMessageReceivedListener;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public int getVariant() {
		return mVariant;
	}

	public String[] getInvitedPlayerIds() {
		return mInvitedPlayerIds.toArray(new String[0]);
	}

	public Bundle getAutoMatchCriteria() {
		return mAutoMatchCriteria;
	}
}
