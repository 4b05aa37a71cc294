/*
 * Tests real-time multiplayer through UE3JavaGooglePlayServicesIntegration: rooms made by quick
 * match or invite, finishing the waiting room, and receiving, declining and accepting invitations.
 * It also covers exchanging messages, telling the opponent when the game pauses or stops, and
 * leaving or losing a room. Each test starts signed in with an empty call log.
 * RealTimeMultiplayer's peer methods act for the other player, and closeScreen feeds a screen's
 * result back to the activity.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.talbedor.realboxing.engine.Engine;
import java.util.List;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

	private ActivityController<UE3JavaApp> controller;
	private UE3JavaApp app;
	private UE3JavaGooglePlayServicesIntegration gps;

	@Before
	public void signIn() {
		controller = Robolectric.buildActivity(UE3JavaApp.class).setup();
		app = controller.get();
		gps = app.mGooglePlayServicesIntegration;
		gps.beginUserInitiatedSignIn();
		idle();
		// Clearing after sign-in keeps the sign-in callbacks out of every assertion below.
		Engine.clear();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Object[] last(String name) {
		Engine.Call call = Engine.last("NativeCallback_GooglePlay" + name);
		// Null when the callback never happened, so tests can assert that it did not.
		return call == null ? null : call.args;
	}

	/** The player closes the screen last started for a result; returns its request code. */
	private int closeScreen(int resultCode, Intent data) {
		IntentForResult started = shadowOf(app).getNextStartedActivityForResult();
		shadowOf(app).receiveResult(started.intent, resultCode, data);
		idle();
		return started.requestCode;
	}

	/**
	 * Runs a quick match against playerId; it ends when the waiting room, request code 1100004,
	 * closes with RESULT_OK.
	 */
	private void matchWith(String playerId) {
		gps.showMatchmakingUI(1, 1, 0, 0);
		idle();
		RealTimeMultiplayer.peerJoins(playerId, "Opponent");
		idle();
		assertEquals(1100004, closeScreen(Activity.RESULT_OK, null));
	}

	@Test
	public void quickMatchConnectsAfterTheWaitingRoom() {
		gps.showMatchmakingUI(1, 1, 0, 0);
		idle();
		assertArrayEquals(new Object[] {true}, last("OnRoomCreated"));
		assertTrue(gps.isNetResourceValid());
		// The room is created at once but is not connected until the waiting room closes.
		assertNull(last("OnRoomConnected"));

		RealTimeMultiplayer.peerJoins("bob", "Bob");
		idle();
		assertEquals(1100004, closeScreen(Activity.RESULT_OK, null));
		// A quick match reports {true, false}; joining through an accepted invitation reports
		// {true, true} instead.
		assertArrayEquals(new Object[] {true, false}, last("OnRoomConnected"));
		// The opponent id is the peer's player id with "p_" in front.
		assertEquals("p_bob", gps.getCurrentOpponentId());
		assertTrue(gps.isNetResourceValid());
	}

	@Test
	public void inviteCancelledThenPlayersPicked() {
		gps.showInviteUI(1, 1);
		// Cancelling the invite screen (1100002) reports 1 and creates no room; picking players
		// below reports 0 and creates one.
		assertEquals(1100002, closeScreen(Activity.RESULT_CANCELED, null));
		assertArrayEquals(new Object[] {1}, last("OnShowInviteUIComplete"));
		assertNull(last("OnRoomCreated"));

		gps.showInviteUI(1, 1);
		closeScreen(Activity.RESULT_OK, RealTimeMultiplayer.opponentsSelectedResult(new String[] {"bob"}, 0, 0));
		assertArrayEquals(new Object[] {0}, last("OnShowInviteUIComplete"));
		assertArrayEquals(new Object[] {true}, last("OnRoomCreated"));
		RealTimeMultiplayer.peerJoins("bob", "Bob");
		idle();
		assertEquals(1100004, closeScreen(Activity.RESULT_OK, null));
		assertArrayEquals(new Object[] {true, false}, last("OnRoomConnected"));
	}

	@Test
	public void invitationsReceivedDeclinedAndAccepted() {
		RealTimeMultiplayer.peerInvites("dan", "Dan");
		idle();
		assertArrayEquals(new Object[] {"Dan"}, last("OnReceivedGameInvite"));
		assertTrue(gps.declineRoomInvitation());
		idle();
		// Declining used up the invitation, so accepting or declining again returns false and no
		// room connects.
		assertFalse(gps.acceptPendingGameInvite());
		assertFalse(gps.declineRoomInvitation());
		idle();
		assertNull(last("OnRoomConnected"));
		assertFalse(gps.isNetResourceValid());

		String id = RealTimeMultiplayer.peerInvites("zoe", "Zoe").getInvitationId();
		idle();
		assertTrue(gps.showInvitationBoxUI());
		// The invitation box uses 1100005; picking an invitation reports GameInviteAccepted at
		// once, but the room is joined only through acceptPendingGameInvite.
		assertEquals(1100005, closeScreen(Activity.RESULT_OK, RealTimeMultiplayer.invitationPickedResult(id)));
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnGameInviteAccepted").size());
		assertTrue(gps.acceptPendingGameInvite());
		idle();
		assertArrayEquals(new Object[] {true, true}, last("OnRoomConnected"));
		assertEquals("p_zoe", gps.getCurrentOpponentId());
	}

	@Test
	public void messagesGoBothWays() {
		matchWith("bob");
		assertTrue(gps.sendUnreliableRealTimeData(new byte[] {1, 2, 3}));
		idle();
		assertArrayEquals(new byte[] {1, 2, 3}, RealTimeMultiplayer.peerReceives("bob"));

		RealTimeMultiplayer.peerSends("bob", new byte[] {4, 5});
		idle();
		assertArrayEquals(new byte[] {4, 5}, (byte[]) last("OnRealTimeMessageReceived")[0]);

		RealTimeMultiplayer.peerSends("bob", GooglePlayServices5Multiplayer.CLIENT_ESCAPE_MESSAGE);
		idle();
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnOpponentLeftGame").size());
		// The escape message is treated as the opponent leaving and not passed on as data, so the
		// message count stays at the earlier 1.
		assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnRealTimeMessageReceived").size());
	}

	@Test
	public void pausingOrStoppingTellsTheOpponent() {
		matchWith("bob");
		controller.pause();
		idle();
		assertArrayEquals(GooglePlayServices5Multiplayer.CLIENT_ESCAPE_MESSAGE, RealTimeMultiplayer.peerReceives("bob"));
		controller.stop();
		idle();
		// Pausing and stopping each send the escape message.
		assertArrayEquals(GooglePlayServices5Multiplayer.CLIENT_ESCAPE_MESSAGE, RealTimeMultiplayer.peerReceives("bob"));
	}

	@Test
	public void leavingTheRoomOrLosingTheOpponent() {
		// Returns false when there is no room to leave.
		assertFalse(gps.leaveRoom());
		matchWith("bob");
		assertTrue(gps.leaveRoom());
		assertArrayEquals(new Object[] {true}, last("OnLeaveRoom"));
		// OnLeaveRoom is reported at once, but OnLeftRoom only after idling.
		assertNull(last("OnLeftRoom"));
		idle();
		assertArrayEquals(new Object[] {true}, last("OnLeftRoom"));
		assertFalse(gps.isNetResourceValid());

		// Dropping and leaving are both expected to end in the same sequence of callbacks.
		List<Consumer<String>> losses = List.of(RealTimeMultiplayer::peerDrops, RealTimeMultiplayer::peerLeaves);
		for (Consumer<String> loss : losses) {
			matchWith("eve");
			Engine.clear();
			loss.accept("eve");
			idle();
			assertArrayEquals(new Object[] {true}, last("OnLeaveRoom"));
			assertEquals(1, Engine.calls("NativeCallback_GooglePlayOnConnectionMysteriouslyLost").size());
			assertArrayEquals(new Object[] {true}, last("OnLeftRoom"));
			assertFalse(gps.isNetResourceValid());
		}
	}
}
