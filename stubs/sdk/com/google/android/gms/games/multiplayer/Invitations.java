/*
 * Stand-in for com.google.android.gms.games.multiplayer.Invitations (Google Play Games services).
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

public interface Invitations {
	Intent getInvitationInboxIntent(GoogleApiClient client);
}
