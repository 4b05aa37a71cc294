/*
 * Exercises GCM push handling under Robolectric. A RECEIVE broadcast must start GcmIntentService
 * with a wake lock held, and handling the intent releases it. Handling posts a notification whose
 * id is the payload's badge and passes badge and body to the engine. Tapping that notification
 * reopens UE3JavaApp with the same message. Destroying the game stops the engine callbacks,
 * although notifications still appear. Local notifications scheduled through the activity fire
 * through AlarmManager after their delay.
 */
package com.talbedor.realboxing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import com.talbedor.realboxing.engine.Engine;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {

	private Application application;
	private GcmIntentService service;
	private ActivityController<UE3JavaApp> game;
	private NotificationManager notifications;

	@Before
	public void start() {
		Engine.clear();
		application = RuntimeEnvironment.getApplication();
		service = Robolectric.buildService(GcmIntentService.class).create().get();
		// Robolectric answers bindService only for registered components, so a bind to
		// GcmIntentService gets this created instance's binder.
		shadowOf(application).setComponentNameAndServiceForBindService(
				new ComponentName(application, GcmIntentService.class), service.onBind(null));
		game = Robolectric.buildActivity(UE3JavaApp.class).setup();
		idle();
		// Setup may start services of its own; clearing them makes push() read the service that
		// its broadcast started.
		shadowOf(application).clearStartedServices();
		notifications = application.getSystemService(NotificationManager.class);
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// A push as GCM delivers it: the broadcast starts GcmIntentService, whose worker handles the intent.
	private void push(String key, String value) {
		application.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra(key, value));
		idle();
		Intent started = shadowOf(application).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		// Called directly on the created service; the wake lock checks on either side show that
		// handling releases it.
		service.onHandleIntent(started);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	private String text(int id) {
		Notification notification = shadowOf(notifications).getNotification(id);
		// Null when no notification has that id, so tests can assert that nothing has been posted
		// yet.
		return notification == null ? null : notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	private void tap(int id) throws Exception {
		shadowOf(notifications).getNotification(id).contentIntent.send();
		// Sending the PendingIntent only records the activity start; building a UE3JavaApp from
		// that intent is what delivers the message to the engine.
		Robolectric.buildActivity(UE3JavaApp.class, shadowOf(application).getNextStartedActivity()).setup();
	}

	@Test
	public void pushShowsANotificationAndReachesTheEngine() {
		push("notif", "{\"alert\":{\"body\":\"Title fight tonight\"},\"badge\":3}");
		// The badge 3 becomes the notification id, and the alert body becomes its text.
		assertEquals("Title fight tonight", text(3));
		assertNotNull(notifications.getNotificationChannel(shadowOf(notifications).getNotification(3).getChannelId()));
		assertArrayEquals(new Object[] {3, "Title fight tonight"}, Engine.last("OnGCMNotificationReceived").args);

		push("notif", "{\"alert\":{\"body\":\"No badge\"}}");
		// With no badge the id falls back to 0.
		assertEquals("No badge", text(0));

		push("notif", "not json");
		// The unparseable payload posts nothing and reaches no engine callback, so both counts
		// stay at the two valid pushes.
		assertEquals(2, shadowOf(notifications).size());
		assertEquals(2, Engine.calls("OnGCMNotificationReceived").size());
	}

	@Test
	public void sendErrorAndDeletedMessagesAreShown() {
		push("message_type", "send_error");
		// message_type pushes carry no notif payload; they are shown under id 0 with a fixed
		// prefix.
		assertTrue(text(0).startsWith("Send error: "));
		push("message_type", "deleted_messages");
		assertTrue(text(0).startsWith("Deleted messages on server: "));
	}

	@Test
	public void destroyedGameNoLongerHearsPushes() {
		game.pause().stop().destroy();
		push("notif", "{\"alert\":{\"body\":\"Later\"},\"badge\":1}");
		assertEquals("Later", text(1));
		// The notification still appears, but the destroyed game gets no engine callback.
		assertNull(Engine.last("OnGCMNotificationReceived"));
	}

	@Test
	public void tappingANotificationOpensTheGameWithItsMessage() throws Exception {
		push("notif", "{\"alert\":{\"body\":\"First\"},\"badge\":3}");
		push("notif", "{\"alert\":{\"body\":\"Second\"},\"badge\":5}");
		// Each notification keeps its own message: tapping id 5 and then id 3 gives "Second" and
		// then "First".
		tap(5);
		assertArrayEquals(new Object[] {5, "Second"}, Engine.last("OnGCMNotificationLaunched").args);
		tap(3);
		assertArrayEquals(new Object[] {3, "First"}, Engine.last("OnGCMNotificationLaunched").args);
	}

	@Test
	public void localNotificationShowsAfterItsDelay() throws Exception {
		// Makes the shadow AlarmManager fire alarms once the looper clock reaches their trigger
		// time.
		ShadowAlarmManager.setAutoSchedule(true);
		game.get().ScheduleLocalNotification("Energy full", 60);
		game.get().ScheduleLocalNotification("Rematch ready", 90);
		// At 59 seconds the 60-second alarm has not fired; one more second fires it. Both
		// notifications use id 0, so "Rematch ready" at 90 seconds replaces "Energy full".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertNull(text(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("Energy full", text(0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		assertEquals("Rematch ready", text(0));
		tap(0);
		assertArrayEquals(new Object[] {0, "Rematch ready"}, Engine.last("OnGCMNotificationLaunched").args);

		notifications.cancelAll();
		// A GcmTimeAlarm broadcast that was not scheduled through ScheduleLocalNotification is
		// expected to post nothing.
		application.sendBroadcast(new Intent(application, GcmTimeAlarm.class).putExtra("push_message", "Stale"));
		idle();
		assertEquals(0, shadowOf(notifications).size());
	}
}
