/*
 * Stand-in for com.google.android.gms.games.multiplayer.Invitation (Google Play Games services): an
 * invitation to a real-time room, from the player who sent it.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
	private final String mInvitationId;
	private final Participant mInviter;

	public Invitation(String invitationId, Participant inviter) {
		mInvitationId = invitationId;
		mInviter = inviter;
	}

	public String getInvitationId() {
		return mInvitationId;
	}

	public Participant getInviter() {
		return mInviter;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		out.writeString(mInvitationId);
		// Writes only the two ids, whereas the library's invitation parcels its full data.
		out.writeString(mInviter.getParticipantId());
	}
}
