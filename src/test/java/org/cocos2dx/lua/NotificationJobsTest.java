/*
 * Tests the daily reminder service and the cooldown alarm, setting Robolectric's clock and the
 * default time zone so that code reading the local hour or the current time sees chosen values.
 * Each notification is read from the shadow NotificationManager and must open Cocos2dxActivity.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lua.Notification.PushAlaram;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSystem;

/** J14 and J15: the daily reminder of MyService and the Juhun cooldown push. */
public class NotificationJobsTest extends GameTest {
	static final long HOUR = 3600 * 1000L;
	final TimeZone zone = TimeZone.getDefault();

	@After
	public void restoreZone() {
		// The default zone is JVM-wide, so it is put back for the tests that follow.
		TimeZone.setDefault(zone);
	}

	/** Robolectric's clock takes the real time, and the time zone makes that the given hour. */
	private static void setClock(int hour) {
		long now = Calendar.getInstance().getTimeInMillis();
		// This is the offset that makes now fall exactly on the hour: at 10:30 UTC and hour 18 it
		// is 7.5 hours; at 20:00 UTC and hour 6, floorMod turns -14 hours into 10.
		long offset = Math.floorMod(hour * HOUR - now, 24 * HOUR);
		// Offsets of 12 hours or more are moved down a day, keeping them between -12 and +12
		// hours.
		TimeZone.setDefault(new SimpleTimeZone((int) (offset >= 12 * HOUR ? offset - 24 * HOUR : offset), "test"));
		// Pins the clock to the instant the offset came from, so the local hour stays exact.
		SystemClock.setCurrentTimeMillis(now);
	}

	private static ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private static void assertOpensTheGame(Notification notification) {
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(Cocos2dxActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void launchStartsMyServiceWhoseReminderOpensTheGame() {
		setClock(18);
		launch();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(MyService.class.getName(), started.getComponent().getClassName());

		Robolectric.buildService(MyService.class, started).create().get().sendNotify();
		assertOpensTheGame(notifications().getNotification(1));
		assertEquals(ShadowSystem.currentTimeMillis(), StorageUtil.lastNotify);
	}

	@Test
	public void reminderIsScheduledOnlyWhenCreatedBeforeNoonAndStopsWithTheService() throws Exception {
		Field task = MyService.class.getDeclaredField("mTimerTask");
		Field timer = MyService.class.getDeclaredField("mTimer");
		task.setAccessible(true);
		timer.setAccessible(true);
		setClock(6);
		ServiceController<MyService> morning = Robolectric.buildService(MyService.class).create();
		// TimerTask.cancel returns true only for a task that was scheduled and has not yet run, so
		// true at 6 o'clock and false at 18 show when the reminder is scheduled.
		assertTrue(((TimerTask) task.get(morning.get())).cancel());
		Timer reminder = (Timer) timer.get(morning.destroy().get());
		// Timer.schedule throws IllegalStateException once the Timer is cancelled, which shows
		// that destroy cancelled it.
		assertThrows(IllegalStateException.class, () -> reminder.schedule(new TimerTask() {
			public void run() {
			}
		}, 0));
		setClock(18);
		assertFalse(((TimerTask) task.get(Robolectric.buildService(MyService.class).create().get())).cancel());
	}

	@Test
	public void juhunCooldownPushesOnceWhenTheAlarmFiresAfterIt() {
		launch();
		Cocos2dxActivity.onSetJunhunTimeJNI(60);
		// The argument is in seconds: 60 gives now plus 60000 ms.
		assertEquals(ShadowSystem.currentTimeMillis() + 60000, PushAlaram.mNextJuhunTime);

		// idleFor moves the clock that PushAlaram reads: at 59 s the cooldown has not ended, at
		// 59+2 = 61 s it has, and a minute later the field is already 0.
		fireAlarmAfter(Duration.ofSeconds(59));
		assertEquals(0, notifications().size());
		fireAlarmAfter(Duration.ofSeconds(2));
		assertEquals(1, notifications().size());
		assertOpensTheGame(notifications().getAllNotifications().get(0));
		fireAlarmAfter(Duration.ofMinutes(1));
		assertEquals(1, notifications().size());
	}

	private void fireAlarmAfter(Duration wait) {
		shadowOf(Looper.getMainLooper()).idleFor(wait);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		idle();
	}

	@Test
	public void cooldownPastTheIntRangeOfMillisecondsEndsInTheFuture() {
		launch();
		Cocos2dxActivity.onSetJunhunTimeJNI(3000000);
		// 3000000 s is 3,000,000,000 ms, above Integer.MAX_VALUE; an int product would wrap to
		// -1,294,967,296 and put the end in the past.
		assertEquals(ShadowSystem.currentTimeMillis() + 3000000000L, PushAlaram.mNextJuhunTime);
	}
}
