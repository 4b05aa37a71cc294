package com.talbedor.realboxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import com.talbedor.realboxing.engine.Browser;
import com.talbedor.realboxing.engine.Engine;
import com.talbedor.realboxing.engine.EngineConsole;
import com.twitter.api.TwitterServer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class UE3JavaTwitterIntegrationTest {

	private UE3JavaApp app;
	private String server;

	@Before
	public void start() throws Exception {
		// The Twitter state is static and outlives each test's activity: start it afresh.
		for (Field field : UE3JavaTwitterIntegration.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				field.set(null, field.getType() == String.class ? "" : field.getType() == boolean.class ? false : null);
			}
		}
		// Returns the server's base URL, which the browser page URL must start with.
		server = TwitterServer.start(0);
		// The server's record of posted tweets is static and is emptied for each test.
		TwitterServer.tweets.clear();
		Engine.clear();
		app = Robolectric.buildActivity(UE3JavaApp.class).setup().get();
	}

	/**
	 * Polls up to 500 times at 10 ms and returns null on timeout, so the caller's assertNotNull
	 * fails.
	 */
	private Engine.Call await(String name) throws Exception {
		for (int i = 0; i < 500 && Engine.last(name) == null; i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return Engine.last(name);
	}

	/** Logs in as the player does: the browser page, then the callback screen it leads back to. */
	private Intent logIn() throws Exception {
		// The third argument is the preferences name the access token is later read from.
		UE3JavaTwitterIntegration.setConsumerAuthentication("key", "secret", "twitter");
		assertTrue(UE3JavaTwitterIntegration.initialiseTwitter(app));
		UE3JavaTwitterIntegration.logInToTwitter();
		// Peeking leaves the started intent queued; its browser page is then followed, and it must
		// lead to the app's callback URL carrying a token.
		Intent page = shadowOf(app).peekNextStartedActivity();
		assertTrue(Browser.open(app).startsWith("oauth://realboxing?oauth_token="));
		// The token exchange finishes in the background, so the login state is polled.
		for (int i = 0; i < 500 && !UE3JavaTwitterIntegration.isLoggedInToTwitter(); i++) {
			EngineConsole.idle(Duration.ofMillis(10));
		}
		return page;
	}

	@Test
	public void initialiseWithoutConsumerKeysIsRefused() {
		UE3JavaTwitterIntegration.setConsumerAuthentication("", "", "twitter");
		assertFalse(UE3JavaTwitterIntegration.initialiseTwitter(app));
		UE3JavaTwitterIntegration.logInToTwitter();
		// A refused initialise means logging in starts no activity at all.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void logInOpensTheBrowserAndTheCallbackStoresTheAccessToken() throws Exception {
		Intent page = logIn();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString(), page.getDataString().startsWith(server + "/oauth/authenticate?oauth_token="));
		assertTrue(UE3JavaTwitterIntegration.isLoggedInToTwitter());
		// The stored token is the one the server issued, marked by its "access-" prefix.
		assertTrue(app.getSharedPreferences("twitter", 0).getString("LoginToken", "").startsWith("access-"));
	}

	@Test
	public void tweetSheetShowsSendCancelAndSignOut() throws Exception {
		// The sheet cannot open before logging in.
		assertFalse(UE3JavaTwitterIntegration.OpenTweetSheet("Won", new String[0], new String[0]));
		logIn();
		assertTrue(UE3JavaTwitterIntegration.OpenTweetSheet("Won", new String[0], new String[0]));
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Send", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Sign out", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		// The neutral button cancels: the engine hears of it and nothing is posted.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertNotNull(await("OnTwitterMessageSendingCancelled"));
		assertTrue(TwitterServer.tweets.isEmpty());
	}

	@Test
	public void sendTweetPostsTheMessageWithItsUrlsAndAServerRefusalFails() throws Exception {
		logIn();
		String[] urls = {"http://a.example/1", "http://b.example/2"};
		assertTrue(UE3JavaTwitterIntegration.SendTweetSheet("Won the belt!", urls, new String[0]));
		assertNotNull(await("OnTwitterMessageSendingSuccess"));
		// The URLs are appended to the text, each after a single space.
		assertEquals(List.of("Won the belt! http://a.example/1 http://b.example/2"), TwitterServer.tweets);

		// The service refuses a duplicate status.
		UE3JavaTwitterIntegration.SendTweetSheet("Won the belt!", urls, new String[0]);
		assertNotNull(await("OnTwitterMessageSendingFailed"));
		assertEquals(1, TwitterServer.tweets.size());

		// A tweet with an image is posted with its media.
		Engine.clear();
		UE3JavaTwitterIntegration.SendTweetSheet("KO in round 3", new String[0], new String[] {"twitter_icon"});
		assertNotNull(await("OnTwitterMessageSendingSuccess"));
		// Only the text is recorded for the tweet; the image goes separately as media.
		assertEquals("KO in round 3", TwitterServer.tweets.get(1));
	}

	@Test
	public void blankTweetIsRefused() throws Exception {
		logIn();
		UE3JavaTwitterIntegration.SendTweetSheet("", new String[0], new String[0]);
		assertNotNull(await("OnTwitterMessageSendingFailed"));
		assertTrue(TwitterServer.tweets.isEmpty());
	}

	@Test
	public void logOutForgetsTheAccessToken() throws Exception {
		logIn();
		UE3JavaTwitterIntegration.logOutOfTwitter();
		assertFalse(UE3JavaTwitterIntegration.isLoggedInToTwitter());
		// Log-out stores an empty token rather than removing the key, so the null default is not
		// returned.
		assertEquals("", app.getSharedPreferences("twitter", 0).getString("LoginToken", null));
		assertFalse(UE3JavaTwitterIntegration.OpenTweetSheet("Won", new String[0], new String[0]));
	}
}
